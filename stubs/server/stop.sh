#!/usr/bin/env bash
# Stops the stub servers that start.sh started (the pid in server.pid).
set -u
cd "$(dirname "$0")"
[ -f server.pid ] || { echo "stub servers not running"; exit 0; }
pid=$(cat server.pid)
if kill "$pid" 2>/dev/null; then
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    echo "stub servers stopped (pid $pid)"
fi
rm -f server.pid
