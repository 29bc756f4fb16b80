// A stand-in for the app's servers, run on this machine for tests and runs: the REST API
// (api.example), the system-status service (service.example), the avatar download
// (driver-service.example) and Google's Directions and Distance Matrix JSON services
// (maps.googleapis.com), all over HTTPS on port 443 with one certificate (cert.pem), and the
// socket.io order events (driver-socket.example) over HTTPS on port 3000, at the address that
// stubs/hosts gives those names (127.0.0.1). Its state starts
// from seed.json and lives while it runs; every answer is computed from the request and that state.
// Start and stop it with start.sh and stop.sh.
//
// Routes under /stub/ on https://api.example set the scene (JSON in, JSON out):
//   POST /stub/reset           state back to seed.json
//   GET  /stub/state           the whole state: users, tokens, devices, orders (with their _driver_id,
//                              _income, _images, _invoices), transactions, deposits, password_resets,
//                              events sent to the socket (with acked), system_status
//   POST /stub/system-status   merges message, version, enabled, force_update, force_update_version,
//                              redirect into the system status; {"fail_next": N} answers the next N
//                              status checks with 500
//   POST /stub/users/:id       merges the body into the user, and body.driver into its driver record
//                              (status, credit, rate, commission, location, bank_info, ...)
//   POST /stub/orders          makes an order (fields below) and answers {order}; with "driver_id" it
//                              is assigned quietly, with "finished_hours_ago" it is finished then
//   POST /stub/offer           makes an order and offers it as close_order {subject, data} to the
//                              online drivers (or to "driver_ids"); answers {order, offers: [{driver_id,
//                              subject, data}]}, data being what the app reads as NotifOrderBean
//   POST /stub/assign          {"uid"} of a waiting order, or a new order's fields, and "driver_id":
//                              assigns it and sends order_assigned; answers {order}
//   POST /stub/cancel          {"uid"}: cancels the order and sends order_canceled to its driver
//   POST /stub/drop-sockets    closes every socket.io connection, as a network drop would; the app's
//                              client reconnects by itself and authenticates again
// Order fields: origin and destinations (a place object {name, address, mobile, phone, plate, unit,
// location: [lat, lng]} or an index into seed.places), has_return, payment_type (cash, credit),
// payer (sender, recipient), total_cost (else priced by distance), promotionDiscount, express,
// notes, parcel_size_id, parcel_type_id, t (offer countdown, seconds).
//
// Order status: 1 waiting for a driver, 2 assigned, 3 at the origin, 4 parcel taken (on the way to
// the next destination), 6 at a destination, 8 finished, 9 cancelled; the app sends 7 when a
// destination is done, which moves the order back to 4, or to 8 after the last one. A stop's
// status: 0 ahead, 1 reached (start_datetime), 2 done (finish_datetime). Stops are numbered by idx:
// the origin 0, the destinations 1..n; a return stop has type "return".
'use strict';

const fs = require('fs');
const path = require('path');
const https = require('https');
const crypto = require('crypto');

const API = '/api/v1.1';
const AVATAR_URL = 'https://driver-service.example' + API + '/users/avatar';
const BASE_PRICE = 5000, PRICE_PER_KM = 1500, EXPRESS_FACTOR = 1.5;   // tooman
const AVERAGE_SPEED_KMH = 30;
const MSG = {
    token: 'نشست شما معتبر نیست، دوباره وارد شوید',
    notDriver: 'این حساب راننده نیست',
    login: 'ایمیل، موبایل یا رمز عبور اشتباه است',
    account: 'حسابی با این ایمیل یا موبایل پیدا نشد',
    order: 'سفارش پیدا نشد',
    notYours: 'این سفارش به شما داده نشده است',
    taken: 'این سفارش دیگر در دسترس نیست',
    step: 'این مرحله برای وضعیت فعلی سفارش مجاز نیست',
    payer: 'پرداخت این سفارش در این محل با شما نیست',
    invoice: 'فاکتور پیش از تحویل بسته صادر نمی‌شود',
    device: 'دستگاه پیدا نشد',
    image: 'تصویر فرستاده نشده است',
    noAvatar: 'تصویری برای پروفایل ثبت نشده است',
    notFound: 'آدرس پیدا نشد',
    server: 'خطای سرور'
};

// ---- state ----

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
let state;

function reset() {
    const s = JSON.parse(JSON.stringify(seed));
    state = {
        system_status: s.system_status, fail_status_checks: 0,
        users: s.users, tokens: s.tokens, places: s.places,
        parcel_sizes: s.parcel_sizes, parcel_types: s.parcel_types,
        devices: [], orders: [], transactions: [], deposits: [], password_resets: [], events: [],
        seq: {order: 0, address: 0, transaction: 0, device: 0, deposit: 0, event: 0}
    };
    state.users.forEach(function (u) {
        if (u.avatar_png_base64) u._avatar = {type: 'image/png', data: Buffer.from(u.avatar_png_base64, 'base64')};
        delete u.avatar_png_base64;
        u.last_device_id = null;
        if (u.driver) Object.assign(u.driver, {credit: 0, order_id: 0, location_updates: 0});
    });
    s.transactions.forEach(function (t) {
        addTransaction(userById(t.user_id), t.type, t.amount, 1, t.title, '', 0, hoursAgo(t.hours_ago));
    });
    s.orders.sort(function (a, b) { return b.finished_hours_ago - a.finished_hours_ago; }).forEach(makeOrder);
}

function userById(id) {
    return state.users.find(function (u) { return u.id === Number(id); });
}

function orderByUid(uid) {
    const o = state.orders.find(function (x) { return x.uid === uid; });
    if (!o) fail(404, MSG.order);
    return o;
}

function driverOrders(user, statuses) {
    return state.orders.filter(function (o) { return o._driver_id === user.id && statuses.indexOf(o.status) >= 0; });
}

const ACTIVE = [2, 3, 4, 6];

// ---- time, distance and money ----

function hoursAgo(h) { return new Date(Date.now() - (h || 0) * 3600000); }
function pad(n) { return (n < 10 ? '0' : '') + n; }
function localTime(d) {
    return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes()) + ':' + pad(d.getSeconds());
}
function utcTime(d) { return d.toISOString().slice(0, 19).replace('T', ' '); }
function parseLocal(s) { return new Date(s.replace(' ', 'T')); }
function round(x, digits) { const f = Math.pow(10, digits); return Math.round(x * f) / f; }

function haversineMeters(a, b) {
    const rad = Math.PI / 180, dLat = (b[0] - a[0]) * rad, dLng = (b[1] - a[1]) * rad;
    const h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a[0] * rad) * Math.cos(b[0] * rad) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
}

function stopPoint(stop) { return [Number(stop.location[0]), Number(stop.location[1])]; }

function price(km, express) {
    return Math.ceil((BASE_PRICE + PRICE_PER_KM * km) * (express ? EXPRESS_FACTOR : 1) / 500) * 500;
}

function driverShare(order, user) {
    return Math.floor((order.total_cost + order.promotionDiscount) * (1 - user.driver.commission));
}

function addTransaction(user, type, amount, sign, title, description, paymentId, at) {
    user.driver.credit += sign * amount;
    const t = {
        id: ++state.seq.transaction, title: title, description: description, payment_id: paymentId,
        amount: amount, sign: sign, type: type, credit: user.driver.credit, user_id: user.id,
        support_user_id: 0, status: 1, created_at: utcTime(at)
    };
    state.transactions.push(t);
    return t;
}

// ---- beans as the app reads them ----

function publicUser(u) {
    return {id: u.id, first_name: u.first_name, last_name: u.last_name, email: u.email, mobile: u.mobile, avatar: u._avatar ? AVATAR_URL : null};
}

function driverBean(u) {
    return {
        id: u.id, first_name: u.first_name, last_name: u.last_name, email: u.email, mobile: u.mobile, phone: '',
        status: u.driver.status, driver_status: u.driver.status, location: u.driver.location, user_id: u.id,
        order_id: u.driver.order_id, last_address_id: 0, uid: 'D' + u.id, credit: Math.floor(u.driver.credit),
        avatar: u._avatar ? AVATAR_URL : null
    };
}

function statusOf(u) {
    const done = driverOrders(u, [8]);
    return {
        status: u.driver.status, credit: u.driver.credit, rate: u.driver.rate, commission: u.driver.commission,
        bank_info: u.driver.bank_info, total_orders: done.length, total_time: hoursOf(done)
    };
}

function hoursOf(orders) {
    return round(orders.reduce(function (sum, o) {
        return sum + (parseLocal(o.finished_at) - parseLocal(o._accepted_at)) / 3600000;
    }, 0), 2);
}

// ---- orders ----

function makeStop(spec, type, idx, order) {
    const p = typeof spec === 'number' ? state.places[spec] : spec;
    const loc = p.location || [p.latitude, p.longitude];
    return {
        title: p.title || '', name: p.name || '', address: p.address || '', city: p.city || 'تهران',
        province: p.province || 'تهران', phone: p.phone || '', mobile: p.mobile || '', plate: String(p.plate || ''),
        unit: String(p.unit || ''), more: p.more || '', type: type, status: 0, user_id: order.user_id, district_id: 0,
        created_at: order.created_at, location: [String(loc[0]), String(loc[1])], start_datetime: null,
        finish_datetime: null, idx: idx, order_id: order._id, address_id: ++state.seq.address,
        uid: order.uid + '-' + idx, pivot: null
    };
}

function makeOrder(b) {
    if (['cash', 'credit'].indexOf(b.payment_type || 'cash') < 0) fail(400, 'payment_type: cash or credit');
    if (['sender', 'recipient'].indexOf(b.payer || 'sender') < 0) fail(400, 'payer: sender or recipient');
    const finished = b.finished_hours_ago != null;
    if (finished && b.driver_id == null) fail(400, 'finished_hours_ago needs driver_id');
    const driver = b.driver_id != null ? driverUser(b.driver_id) : null;
    const id = ++state.seq.order;
    const customer = state.users.find(function (u) { return !u.is_driver; });
    const created = finished ? hoursAgo(b.finished_hours_ago + 1) : new Date();
    const o = {
        _id: id, uid: 'HM' + (1000 + id), user_id: b.user_id || customer.id, created_at: localTime(created)
    };
    const origin = makeStop(b.origin != null ? b.origin : 0, 'origin', 0, o);
    const destinations = (b.destinations || [1]).map(function (d, i) { return makeStop(d, 'destination', i + 1, o); });
    if (b.has_return) destinations.push(makeStop(b.origin != null ? b.origin : 0, 'return', destinations.length + 1, o));
    let meters = 0;
    [origin].concat(destinations).reduce(function (a, c) { meters += haversineMeters(stopPoint(a), stopPoint(c)); return c; });
    const km = round(meters / 1000, 1);
    const total = b.total_cost != null ? Math.round(b.total_cost) : price(km, b.express);
    Object.assign(o, {
        notes: b.notes || '', special_care: b.special_care ? 1 : 0, insurance: 0, express: b.express ? 1 : 0,
        total_cost: total, gross_worth: b.gross_worth || 0, parcel_size_id: b.parcel_size_id || 1,
        parcel_type_id: b.parcel_type_id || 1, promotion_id: b.promotionDiscount ? 1 : 0, payment_id: id,
        payment_type: b.payment_type || 'cash', payer: b.payer || 'sender', status: 1, finished_at: null,
        origin: origin, destinations: destinations, activeDriver: null, heroDriver: null,
        paid: b.payment_type === 'credit', totalDistance: km, rate: 0,
        payment: {
            payer: b.payer || 'sender', via: b.payment_type || 'cash', payment_details: '', amount: total,
            transaction_id: 0, user_id: b.user_id || customer.id, support_id: 0, order_id: id,
            status: b.payment_type === 'credit' ? 1 : 0, uid: 'P' + (1000 + id)
        },
        pivot: null, promotionDiscount: b.promotionDiscount || 0,
        _offer_seconds: b.t || 30, _offered_to: [], _rejected_by: [], _images: [], _invoices: []
    });
    state.orders.push(o);
    if (driver) assign(o, driver, finished ? hoursAgo(b.finished_hours_ago + 50 / 60) : new Date());
    if (finished) {
        const at = hoursAgo(b.finished_hours_ago);
        [origin].concat(destinations).forEach(function (s) {
            s.status = 2;
            s.start_datetime = s.finish_datetime = localTime(at);
        });
        o.paid = true;
        o.payment.status = 1;
        finish(o, at);
    }
    return o;
}

function driverUser(id) {
    const u = userById(id);
    if (!u || !u.is_driver) fail(400, 'driver_id ' + id + ' is not a driver');
    return u;
}

function assign(o, user, at) {
    o.status = 2;
    o._driver_id = user.id;
    o._accepted_at = localTime(at);
    user.driver.order_id = o._id;
    o.activeDriver = driverBean(user);
}

// The driver's share is settled against the credit: added for a prepaid order, and for a cash
// order the company's part of the cash the driver took is taken off.
function finish(o, at) {
    const user = userById(o._driver_id);
    o.status = 8;
    o.finished_at = localTime(at);
    o._income = driverShare(o, user);
    o.pivot = {order_id: o._id, address_id: 0, rate: round(1 - user.driver.commission, 4)};
    if (user.driver.order_id === o._id) user.driver.order_id = 0;
    const net = o._income - (o.payment_type === 'cash' ? o.total_cost : 0);
    if (net >= 0) addTransaction(user, 'wage', net, 1, 'درآمد سفارش ' + o.uid, '', o.payment_id, at);
    else addTransaction(user, 'withdraw', -net, -1, 'کمیسیون سفارش ' + o.uid, '', o.payment_id, at);
}

function income(o, user) {
    return o._income != null ? o._income : driverShare(o, user);
}

function offerData(o, user) {
    return {
        uid: o.uid, exp: o.express, dest: o.destinations[0].address, orig: o.origin.address, t: o._offer_seconds,
        p_size: state.parcel_sizes[o.parcel_size_id - 1] || '', inc: income(o, user), mdest: o.destinations.length > 1,
        type: o.payment_type, p_type: state.parcel_types[o.parcel_type_id - 1] || '',
        lat: o.origin.location[0], lon: o.origin.location[1], destinations: o.destinations
    };
}

// ---- socket.io events ----

let io;

// Sends an event to the driver's sockets (or to one socket); the payload carries __ackId, which the
// app answers with "ack" {id}.
function notify(userId, event, payload, socket) {
    const id = ++state.seq.event;
    const room = io.sockets.adapter.rooms['driver:' + userId];
    state.events.push({id: id, user_id: userId, event: event, uid: payload.data.uid || null, sockets: socket ? 1 : room ? room.length : 0, acked: false, at: localTime(new Date())});
    const body = JSON.parse(apiJson(payload));
    body.__ackId = id;
    (socket || io.to('driver:' + userId)).emit(event, body);
}

function startSocketServer(onListening) {
    io = require('socket.io')(https.createServer(TLS).listen(3000, ADDRESS, onListening), {serveClient: false});
    io.on('connection', function (socket) {
        socket.on('authenticate', function (data) {
            const user = userById(state.tokens[data && data.token]);
            if (!user || !user.is_driver) {
                socket.emit('unauthorized', {message: user ? MSG.notDriver : MSG.token});
                return;
            }
            socket.join('driver:' + user.id);
            socket.emit('authenticated', {data: {driver_id: user.id}});
            notify(user.id, 'order_sync', {data: {order: driverOrders(user, ACTIVE)}}, socket);
        });
        socket.on('ack', function (data) {
            const e = state.events.find(function (x) { return x.id === Number(data && data.id); });
            if (e) e.acked = true;
        });
    });
}

// ---- HTTP plumbing ----

function HttpError(code, messages) {
    this.code = code;
    this.messages = Array.isArray(messages) ? messages : [messages];
}
function fail(code, messages) { throw new HttpError(code, messages); }

// API answers leave out the server's own fields (names starting with "_").
function apiJson(obj) {
    return JSON.stringify(obj, function (k, v) { return k.charAt(0) === '_' ? undefined : v; });
}

function send(res, code, body, type, headers) {
    res.writeHead(code, Object.assign({'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body)}, headers));
    res.end(body);
}

function parseMultipart(raw, contentType) {
    const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(contentType);
    if (!m) return {};
    const delimiter = Buffer.from('--' + (m[1] || m[2])), parts = {};
    let pos = raw.indexOf(delimiter);
    while (pos >= 0) {
        const start = pos + delimiter.length, next = raw.indexOf(delimiter, start);
        if (next < 0 || raw.slice(start, start + 2).toString() === '--') break;
        const part = raw.slice(start + 2, next - 2), split = part.indexOf('\r\n\r\n');
        const head = part.slice(0, split).toString();
        const name = /name="([^"]*)"/.exec(head), type = /content-type:\s*([^\r\n]+)/i.exec(head);
        const filename = /filename="([^"]*)"/.exec(head);
        if (name) parts[name[1]] = {filename: filename && filename[1], type: type && type[1].trim(), data: part.slice(split + 4)};
        pos = next;
    }
    return parts;
}

function imagePart(c) {
    const part = c.parts.image;
    if (!part || part.data.length === 0) fail(400, MSG.image);
    const d = part.data;
    part.type = d[0] === 0x89 && d[1] === 0x50 ? 'image/png' : d[0] === 0xff && d[1] === 0xd8 ? 'image/jpeg' : part.type || 'application/octet-stream';
    return part;
}

function number(v, name) {
    const n = typeof v === 'string' && v.trim() !== '' ? Number(v) : v;
    if (typeof n !== 'number' || !isFinite(n)) fail(400, name + ' باید عدد باشد');
    return n;
}

function required(body, names) {
    const missing = names.filter(function (n) { return body[n] == null || String(body[n]).trim() === ''; });
    if (missing.length) fail(400, missing.map(function (n) { return n + ' الزامی است'; }));
}

const routes = [];
function route(host, method, pattern, auth, handler) {
    routes.push({host: host, method: method, auth: auth, handler: handler,
        re: new RegExp('^' + pattern.replace(/\./g, '\\.').replace(/:(\w+)/g, '(?<$1>[^/]*)') + '$')});
}

function authenticate(c, auth) {
    const m = /^Bearer (.*)$/.exec(c.req.headers.authorization || '');
    const user = m && userById(state.tokens[m[1]]);
    if (!user) fail(401, MSG.token);
    if (auth === 'driver' && !user.is_driver) fail(403, MSG.notDriver);
    return user;
}

function handle(req, res, raw) {
    const url = new URL(req.url, 'https://' + (req.headers.host || 'api.example'));
    const c = {req: req, res: res, url: url, query: Object.fromEntries(url.searchParams), body: {}, parts: {}};
    let code = 200;
    try {
        const type = req.headers['content-type'] || '';
        if (/multipart\/form-data/i.test(type)) c.parts = parseMultipart(raw, type);
        else if (raw.length) {
            try { c.body = JSON.parse(raw.toString('utf8')); } catch (e) { fail(400, 'JSON نامعتبر'); }
            if (!c.body || typeof c.body !== 'object') c.body = {};
        }
        const r = routes.find(function (x) {
            return x.host === url.hostname && x.method.split('|').indexOf(req.method) >= 0 && x.re.test(url.pathname);
        });
        if (!r) fail(404, MSG.notFound);
        c.params = r.re.exec(url.pathname).groups || {};
        if (r.auth) c.user = authenticate(c, r.auth);
        const out = r.handler(c);
        if (out !== undefined) send(res, code, apiJson(out));
        else code = res.statusCode;
    } catch (e) {
        if (!(e instanceof HttpError)) {
            console.error(e);
            e = new HttpError(500, MSG.server);
        }
        code = e.code;
        send(res, code, JSON.stringify({errors: e.messages}));
    }
    console.log(new Date().toISOString(), req.method, url.hostname + url.pathname + url.search, code);
}

// ---- system status (service.example) and avatar download (driver-service.example) ----

route('service.example', 'GET', API + '/system-status/android/driver', null, function () {
    if (state.fail_status_checks > 0) {
        state.fail_status_checks--;
        fail(500, MSG.server);
    }
    return state.system_status;
});

route('driver-service.example', 'GET', API + '/users/avatar', 'user', function (c) {
    if (!c.user._avatar) fail(404, MSG.noAvatar);
    send(c.res, 200, c.user._avatar.data, c.user._avatar.type);
});

// ---- users and devices ----

function findAccount(emailOrMobile) {
    const key = String(emailOrMobile || '').trim().toLowerCase()
        .replace(/[۰-۹]/g, function (d) { return String(d.charCodeAt(0) - 0x06f0); });
    return state.users.find(function (u) { return u.email.toLowerCase() === key || u.mobile === key; });
}

route('api.example', 'POST', API + '/users/login', null, function (c) {
    required(c.body, ['email', 'password']);
    const user = findAccount(c.body.email);
    if (!user || user.password !== c.body.password) fail(400, MSG.login);
    const token = crypto.randomBytes(20).toString('hex');
    state.tokens[token] = user.id;
    return {token: token, user: publicUser(user), is_driver: user.is_driver};
});

route('api.example', 'POST', API + '/users/reset-password', null, function (c) {
    required(c.body, ['email']);
    const user = findAccount(c.body.email);
    if (!user) fail(404, MSG.account);
    const via = c.body.email.indexOf('@') >= 0 ? 'email' : 'sms';
    state.password_resets.push({user_id: user.id, via: via, to: via === 'email' ? user.email : user.mobile, at: localTime(new Date())});
    return {message: via === 'email' ? 'پیوند تغییر رمز به ایمیل شما فرستاده شد' : 'پیامک تغییر رمز برای شما فرستاده شد'};
});

route('api.example', 'GET', API + '/users/profile', 'user', function (c) {
    return publicUser(c.user);
});

route('api.example', 'POST', API + '/users/avatar', 'user', function (c) {
    const part = imagePart(c);
    c.user._avatar = {type: part.type, data: part.data};
    return {avatar: AVATAR_URL};
});

function ownDevice(c) {
    const d = state.devices.find(function (x) { return x.device_id === c.params.id && x.user_id === c.user.id && !x.deleted; });
    if (!d) fail(404, MSG.device);
    return d;
}

function deviceFields(d, body) {
    required(body, ['platform', 'device_token']);
    ['platform', 'device_token', 'device_model', 'os_version', 'bundle_id'].forEach(function (k) {
        if (body[k] != null) d[k] = body[k];
    });
    d.updated_at = localTime(new Date());
    return d;
}

route('api.example', 'POST', API + '/devices', 'user', function (c) {
    required(c.body, ['platform', 'device_token']);
    let d = state.devices.find(function (x) { return x.user_id === c.user.id && !x.deleted && x.device_token === c.body.device_token; });
    if (!d) state.devices.push(d = {device_id: String(++state.seq.device), user_id: c.user.id, deleted: false, created_at: localTime(new Date())});
    c.user.last_device_id = deviceFields(d, c.body).device_id;
    return d;
});

route('api.example', 'PUT', API + '/devices/:id', 'user', function (c) {
    const d = deviceFields(ownDevice(c), c.body);
    c.user.last_device_id = d.device_id;
    return d;
});

route('api.example', 'DELETE', API + '/devices/:id', 'user', function (c) {
    const d = ownDevice(c);
    d.deleted = true;
    if (c.user.last_device_id === d.device_id) {
        const left = state.devices.filter(function (x) { return x.user_id === c.user.id && !x.deleted; });
        c.user.last_device_id = left.length ? left[left.length - 1].device_id : null;
    }
    return {device_id: d.device_id};
});

route('api.example', 'GET', API + '/drivers/last-device-id', 'driver', function (c) {
    return {device_id: c.user.last_device_id};
});

// ---- the driver's status, location and bank account ----

route('api.example', 'GET', API + '/drivers/status', 'driver', function (c) {
    return statusOf(c.user);
});

function readLocation(body) {
    const lat = number(body.latitude, 'latitude'), lng = number(body.longitude, 'longitude');
    if (Math.abs(lat) > 90 || Math.abs(lng) > 180) fail(400, 'موقعیت نامعتبر است');
    return [String(lat), String(lng)];
}

route('api.example', 'POST', API + '/drivers/status', 'driver', function (c) {
    const online = number(c.body.online, 'online');
    if (online !== 0 && online !== 1) fail(400, 'online: 0 or 1');
    c.user.driver.location = readLocation(c.body);
    c.user.driver.status = online;
    if (c.body.type != null) c.user.driver.type = number(c.body.type, 'type');
    return statusOf(c.user);
});

route('api.example', 'PUT', API + '/drivers/location', 'driver', function (c) {
    c.user.driver.location = readLocation(c.body);
    c.user.driver.location_updates++;
    c.user.driver.location_at = localTime(new Date());
    return {location: c.user.driver.location};
});

route('api.example', 'PUT', API + '/drivers/bank-info', 'driver', function (c) {
    required(c.body, ['account_number', 'bank_name', 'account_holder', 'iban', 'credit_card_number']);
    const b = c.body, errors = [];
    if (!/^\d+$/.test(b.bank_name) || Number(b.bank_name) > 28) errors.push('bank_name نامعتبر است');
    if (!/^IR\d{24}$/.test(String(b.iban).replace(/\s/g, ''))) errors.push('شماره شبا نامعتبر است');
    if (!/^\d{16}$/.test(String(b.credit_card_number).replace(/[\s-]/g, ''))) errors.push('شماره کارت نامعتبر است');
    if (errors.length) fail(400, errors);
    c.user.driver.bank_info = {
        account_number: String(b.account_number), bank_name: Number(b.bank_name), account_holder: String(b.account_holder),
        iban: String(b.iban).replace(/\s/g, ''), credit_card_number: String(b.credit_card_number).replace(/[\s-]/g, '')
    };
    return {bank_info: c.user.driver.bank_info};
});

// ---- transactions and deposits (the payment page is https://api.example/pay/:id) ----

route('api.example', 'GET', API + '/transactions', 'driver', function (c) {
    return state.transactions.filter(function (t) { return t.user_id === c.user.id; })
        .sort(function (a, b) { return b.created_at.localeCompare(a.created_at) || b.id - a.id; });
});

route('api.example', 'POST', API + '/transactions/deposit', 'driver', function (c) {
    const amount = number(c.body.amount, 'amount');
    if (amount <= 0 || amount !== Math.floor(amount)) fail(400, 'مبلغ نامعتبر است');
    if (c.body.via !== 'ipg') fail(400, 'via: ipg');
    const d = {id: ++state.seq.deposit, user_id: c.user.id, amount: amount, scheme: c.body.scheme || 'hamloodriver',
        status: 'pending', transaction_id: 0, created_at: localTime(new Date())};
    state.deposits.push(d);
    return {redirect_url: 'https://api.example/pay/' + d.id};
});

function deposit(c) {
    const d = state.deposits.find(function (x) { return x.id === Number(c.params.id); });
    if (!d) fail(404, MSG.notFound);
    return d;
}

route('api.example', 'GET', '/pay/:id', null, function (c) {
    const d = deposit(c), user = userById(d.user_id);
    send(c.res, 200, '<!doctype html><html lang="fa" dir="rtl"><head><meta charset="utf-8"><title>درگاه پرداخت</title></head><body>' +
        '<h1>درگاه پرداخت</h1><p>' + user.first_name + ' ' + user.last_name + '</p><p id="amount">' + d.amount + ' تومان</p>' +
        (d.status === 'pending' ? '<p><a id="pay" href="/pay/' + d.id + '/confirm">پرداخت</a> <a id="refuse" href="/pay/' + d.id + '/refuse">انصراف</a></p>'
            : '<p id="status">' + d.status + '</p>') + '</body></html>', 'text/html; charset=utf-8');
});

route('api.example', 'GET|POST', '/pay/:id/:answer', null, function (c) {
    const d = deposit(c);
    if (c.params.answer !== 'confirm' && c.params.answer !== 'refuse') fail(404, MSG.notFound);
    if (d.status === 'pending' && c.params.answer === 'confirm') {
        d.status = 'paid';
        d.transaction_id = addTransaction(userById(d.user_id), 'deposit', d.amount, 1, 'افزایش موجودی', 'پرداخت اینترنتی', d.id, new Date()).id;
    } else if (d.status === 'pending') {
        d.status = 'refused';
    }
    send(c.res, 302, '', 'text/plain', {Location: d.scheme + '://' + (d.status === 'paid' ? 'buysuccessful' : 'buyfailed')});
});

// ---- orders ----

function ownOrder(c, uid) {
    const o = orderByUid(uid);
    if (o._driver_id !== c.user.id) fail(403, MSG.notYours);
    return o;
}

route('api.example', 'GET', API + '/drivers/orders', 'driver', function (c) {
    return driverOrders(c.user, ACTIVE);
});

route('api.example', 'POST', API + '/drivers/respond', 'driver', function (c) {
    if (c.body.answer !== 'accept' && c.body.answer !== 'reject') fail(400, 'answer: accept or reject');
    const o = orderByUid(c.body.uid);
    if (c.body.answer === 'accept') {
        if (o.status !== 1) fail(403, MSG.taken);
        assign(o, c.user, new Date());
    } else if (o._rejected_by.indexOf(c.user.id) < 0) {
        o._rejected_by.push(c.user.id);
    }
    return {order: o, income: income(o, c.user)};
});

route('api.example', 'POST', API + '/drivers/orders/set-status', 'driver', function (c) {
    const o = ownOrder(c, c.body.uid), now = localTime(new Date());
    let next = number(c.body.status, 'status');
    const current = o.destinations.find(function (d) { return d.status === 1; });
    if (next === 3 && o.status === 2) {
        o.origin.status = 1;
        o.origin.start_datetime = now;
    } else if (next === 4 && (o.status === 2 || o.status === 3)) {
        o.origin.status = 2;
        o.origin.start_datetime = o.origin.start_datetime || now;
        o.origin.finish_datetime = now;
    } else if (next === 6 && o.status === 4) {
        const d = o.destinations.find(function (x) { return x.idx === number(c.body.address_idx, 'address_idx') && x.status === 0; });
        if (!d) fail(400, 'address_idx نامعتبر است');
        d.status = 1;
        d.start_datetime = now;
    } else if (next === 7 && o.status === 6) {
        current.status = 2;
        current.finish_datetime = now;
        if (o.destinations.every(function (d) { return d.status === 2; })) {
            finish(o, new Date());
            const user = c.user;
            setTimeout(function () {   // unless a reset came in between
                if (state.orders.indexOf(o) >= 0) notify(user.id, 'order_finished', {data: {uid: o.uid, order: o}});
            }, 200);
            return {order: o};
        }
        next = 4;
    } else {
        fail(400, MSG.step);
    }
    o.status = next;
    return {order: o};
});

route('api.example', 'POST', API + '/drivers/orders/payment-received', 'driver', function (c) {
    const o = ownOrder(c, c.body.uid);
    const atOrigin = o.status === 3 || (o.status === 4 && !o.destinations.some(function (d) { return d.status === 2; }));
    const payerHere = atOrigin ? 'sender' : o.status === 6 ? 'recipient' : null;
    if (o.payment_type !== 'cash' || o.payer !== payerHere) fail(405, MSG.payer);
    o.paid = true;
    o.payment.status = 1;
    return {order: o};
});

route('api.example', 'POST', API + '/orders/images/add', 'driver', function (c) {
    const o = ownOrder(c, c.query.order_uid);
    if (c.query.type !== 'signature' && c.query.type !== 'parcel') fail(400, 'type: signature or parcel');
    const part = imagePart(c);
    const image = {type: c.query.type, address_order_idx: Number(c.query.address_order_idx || 0), filename: part.filename,
        content_type: part.type, bytes: part.data.length, at: localTime(new Date())};
    o._images.push(image);
    return {image: image};
});

route('api.example', 'POST', API + '/drivers/orders/send-invoice', 'driver', function (c) {
    const o = ownOrder(c, c.body.order_uid);
    if (!o.destinations.some(function (d) { return d.status === 2; })) fail(403, MSG.invoice);
    const to = String(c.body.recipient || '').trim();
    if (c.body.via === 'sms' ? !/^09\d{9}$/.test(to) : c.body.via !== 'email' || !/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(to)) {
        fail(400, 'گیرنده یا روش ارسال نامعتبر است');
    }
    const invoice = {via: c.body.via, recipient: to, total_cost: o.total_cost, at: localTime(new Date())};
    o._invoices.push(invoice);
    return {invoice: invoice};
});

// Today, the last 7 days and the last 30 days (today included), from the driver's finished orders.
route('api.example', 'GET', API + '/drivers/stats', 'driver', function (c) {
    const done = driverOrders(c.user, [8]);
    const midnight = new Date();
    midnight.setHours(0, 0, 0, 0);
    function since(days) {
        const start = new Date(midnight);
        start.setDate(start.getDate() - days + 1);
        return done.filter(function (o) { return parseLocal(o.finished_at) >= start; });
    }
    function sum(orders) {
        return orders.reduce(function (s, o) { return s + o._income; }, 0);
    }
    function period(days) {
        const orders = since(days), perDay = [];
        for (let i = days - 1; i >= 0; i--) {
            const day = new Date(midnight);
            day.setDate(day.getDate() - i);
            const date = localTime(day).slice(0, 10);
            perDay.push({date: date.replace(/-/g, '/'), amount: sum(orders.filter(function (o) { return o.finished_at.slice(0, 10) === date; }))});
        }
        return {orders_count: orders.length, total_income: sum(orders), total_hours: hoursOf(orders), income: perDay};
    }
    const today = since(1);
    return {
        today: {orders_count: today.length, total_income: sum(today), total_hours: hoursOf(today), orders: today},
        week: period(7), month: period(30)
    };
});

// ---- Google's Directions and Distance Matrix (maps.googleapis.com), from straight lines ----

function point(text) {
    const p = String(text || '').split(',').map(Number);
    return p.length === 2 && p.every(isFinite) ? p : null;
}

function distanceText(m) { return m < 1000 ? Math.round(m) + ' m' : round(m / 1000, 1) + ' km'; }

function durationText(s) {
    const mins = Math.max(1, Math.round(s / 60)), h = Math.floor(mins / 60), m = mins % 60;
    function unit(n, word) { return n + ' ' + word + (n === 1 ? '' : 's'); }
    return h ? unit(h, 'hour') + (m ? ' ' + unit(m, 'min') : '') : unit(m, 'min');
}

function leg(a, b) {
    const meters = Math.round(haversineMeters(a, b)), seconds = Math.round(meters / (AVERAGE_SPEED_KMH / 3.6));
    return {distance: {text: distanceText(meters), value: meters}, duration: {text: durationText(seconds), value: seconds}};
}

function encodeSigned(v) {
    v = v < 0 ? ~(v << 1) : v << 1;
    let s = '';
    while (v >= 0x20) {
        s += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
        v >>= 5;
    }
    return s + String.fromCharCode(v + 63);
}

// Google's encoded polyline format.
function encodePolyline(points) {
    let lat = 0, lng = 0, out = '';
    points.forEach(function (p) {
        const la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
        out += encodeSigned(la - lat) + encodeSigned(ln - lng);
        lat = la;
        lng = ln;
    });
    return out;
}

function latLng(p) { return {lat: p[0], lng: p[1]}; }

route('maps.googleapis.com', 'GET|POST', '/maps/api/directions/json', null, function (c) {
    const a = point(c.query.origin), b = point(c.query.destination);
    if (!a || !b) return {routes: [], status: 'INVALID_REQUEST', error_message: 'origin and destination must be LAT,LNG'};
    const n = Math.min(20, Math.max(1, Math.ceil(haversineMeters(a, b) / 1000))), points = [];
    for (let i = 0; i <= n; i++) points.push([a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n]);
    const polyline = {points: encodePolyline(points)}, l = leg(a, b);
    return {
        geocoded_waypoints: [],
        routes: [{
            bounds: {northeast: latLng([Math.max(a[0], b[0]), Math.max(a[1], b[1])]), southwest: latLng([Math.min(a[0], b[0]), Math.min(a[1], b[1])])},
            copyrights: 'Stub', summary: 'straight line', warnings: [], waypoint_order: [], overview_polyline: polyline,
            legs: [Object.assign({
                start_address: c.query.origin, end_address: c.query.destination, start_location: latLng(a), end_location: latLng(b),
                steps: [Object.assign({start_location: latLng(a), end_location: latLng(b), polyline: polyline, travel_mode: 'DRIVING', html_instructions: 'Head to the destination'}, l)],
                traffic_speed_entry: [], via_waypoint: []
            }, l)]
        }],
        status: 'OK'
    };
});

route('maps.googleapis.com', 'GET|POST', '/maps/api/distancematrix/json', null, function (c) {
    const origins = String(c.query.origins || '').split('|'), destinations = String(c.query.destinations || '').split('|');
    if (!origins.concat(destinations).every(point)) {
        return {destination_addresses: [], origin_addresses: [], rows: [], status: 'INVALID_REQUEST', error_message: 'origins and destinations must be LAT,LNG'};
    }
    return {
        destination_addresses: destinations, origin_addresses: origins, status: 'OK',
        rows: origins.map(function (o) {
            return {elements: destinations.map(function (d) { return Object.assign(leg(point(o), point(d)), {status: 'OK'}); })};
        })
    };
});

// ---- /stub/ routes (see the top of this file) ----

route('api.example', 'POST', '/stub/reset', null, function () {
    reset();
    return {ok: true};
});

route('api.example', 'GET', '/stub/state', null, function (c) {
    send(c.res, 200, JSON.stringify(state, function (k, v) {
        return Buffer.isBuffer(this[k]) ? {bytes: this[k].length} : v;
    }, 2));
});

route('api.example', 'POST', '/stub/system-status', null, function (c) {
    const b = c.body;
    ['message', 'version', 'enabled', 'force_update', 'force_update_version', 'redirect'].forEach(function (k) {
        if (b[k] !== undefined) state.system_status[k] = b[k];
    });
    if (b.fail_next !== undefined) state.fail_status_checks = number(b.fail_next, 'fail_next');
    return {system_status: state.system_status, fail_next: state.fail_status_checks};
});

route('api.example', 'POST', '/stub/users/:id', null, function (c) {
    const user = userById(c.params.id);
    if (!user) fail(404, 'no user ' + c.params.id);
    const fields = Object.assign({}, c.body);
    delete fields.driver;
    Object.assign(user, fields);
    if (c.body.driver) {
        if (!user.driver) fail(400, 'user ' + user.id + ' is not a driver');
        Object.assign(user.driver, c.body.driver);
    }
    return user;
});

route('api.example', 'POST', '/stub/orders', null, function (c) {
    return {order: makeOrder(c.body)};
});

route('api.example', 'POST', '/stub/offer', null, function (c) {
    const body = Object.assign({}, c.body);
    delete body.driver_id;
    delete body.finished_hours_ago;
    const o = makeOrder(body);
    const drivers = c.body.driver_ids ? c.body.driver_ids.map(driverUser)
        : state.users.filter(function (u) { return u.is_driver && u.driver.status === 1; });
    const offers = drivers.map(function (u) {
        const offer = {subject: 'سفارش جدید از ' + o.origin.address, data: offerData(o, u)};
        o._offered_to.push(u.id);
        notify(u.id, 'close_order', offer);
        return Object.assign({driver_id: u.id}, offer);
    });
    return {order: o, offers: offers};
});

route('api.example', 'POST', '/stub/assign', null, function (c) {
    const user = driverUser(c.body.driver_id);
    let o;
    if (c.body.uid) {
        o = orderByUid(c.body.uid);
        if (o.status !== 1) fail(403, MSG.taken);
    } else {
        const body = Object.assign({}, c.body);
        delete body.driver_id;
        delete body.finished_hours_ago;
        o = makeOrder(body);
    }
    assign(o, user, new Date());
    notify(user.id, 'order_assigned', {data: {uid: o.uid, order: o}});
    return {order: o};
});

route('api.example', 'POST', '/stub/cancel', null, function (c) {
    const o = orderByUid(c.body.uid);
    if (o.status === 8 || o.status === 9) fail(403, 'order ' + o.uid + ' is already closed');
    o.status = 9;
    o._canceled_at = localTime(new Date());
    if (o._driver_id) {
        const user = userById(o._driver_id);
        if (user.driver.order_id === o._id) user.driver.order_id = 0;
        notify(user.id, 'order_canceled', {data: {uid: o.uid}});
    }
    return {order: o};
});

route('api.example', 'POST', '/stub/drop-sockets', null, function () {
    const sockets = Object.keys(io.sockets.sockets).map(function (id) { return io.sockets.sockets[id]; });
    sockets.forEach(function (s) {
        if (s.conn.transport.socket) s.conn.transport.socket.terminate();   // websocket: the TCP link
        else s.conn.close();
    });
    return {dropped: sockets.length};
});

// ---- start ----

// The servers listen on the address that stubs/hosts gives the app's server names.
const ADDRESS = fs.readFileSync(path.join(__dirname, '..', 'hosts'), 'utf8').split('\n')
    .filter(function (line) { return /^\d/.test(line); })[0].split(/\s+/)[0];
const TLS = {key: fs.readFileSync(path.join(__dirname, 'key.pem')), cert: fs.readFileSync(path.join(__dirname, 'cert.pem'))};
reset();
let listening = 0;
function started() {
    if (++listening === 2) console.log('stub servers listening: https on ' + ADDRESS + ':443, socket.io over https on ' + ADDRESS + ':3000');
}
startSocketServer(started);
https.createServer(TLS,
    function (req, res) {
        const chunks = [];
        req.on('data', function (d) { chunks.push(d); });
        req.on('end', function () { handle(req, res, Buffer.concat(chunks)); });
    }).listen(443, ADDRESS, started);
