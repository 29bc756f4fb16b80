#!/usr/bin/env bash
# Starts the stub servers (server.js, a stand-in for the app's servers) in the background:
# HTTPS on 127.0.0.1:443 and socket.io over HTTPS on 127.0.0.1:3000. Installs the npm packages
# when missing, waits until both ports listen and writes server.pid (log: server.log). Needs root
# for port 443.
set -eu
cd "$(dirname "$0")"
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
    echo "stub servers already running (pid $(cat server.pid))"
    exit 0
fi
[ -d node_modules/socket.io ] || npm ci --no-audit --no-fund --loglevel=error
nohup node server.js > server.log 2>&1 &
echo $! > server.pid
for i in $(seq 1 100); do
    if grep -q 'stub servers listening' server.log; then
        echo "stub servers started (pid $(cat server.pid))"
        exit 0
    fi
    if ! kill -0 "$(cat server.pid)" 2>/dev/null; then break; fi
    sleep 0.1
done
echo "stub servers did not start; server.log says:" >&2
cat server.log >&2
rm -f server.pid
exit 1
