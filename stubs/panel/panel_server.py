#!/usr/bin/env python3
# STAND-IN for the FP VPN panel server (the real one cannot be had). Loopback only.
# Serves the calls ApiClient makes, from the accounts/servers/trials in a JSON data file,
# and answers in the shapes ApiClient's callbacks parse. User name, password, device id and
# expiry are checked for real; trials expire after trial_seconds.
# Run: python3 stubs/panel/panel_server.py <port> stubs/panel/data.json
# What changes (device bindings, trials, seen announcements, exports) is kept in <data file>.state,
# so a restart grants no second trial and frees no bound account.
import hashlib, json, os, secrets, subprocess, sys, threading, time
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

LOCK = threading.Lock()
DATA = {}
TOKENS = {}  # token -> username
STATE_FILE = None


def load_state():
    try:
        with open(STATE_FILE) as f:
            state = json.load(f)
    except (OSError, ValueError):
        return
    for key in ("trials", "seen", "exports"):
        DATA[key] = state.get(key, {})
    for acc in DATA["accounts"]:
        acc["hwid"] = state.get("hwids", {}).get(acc["username"], acc.get("hwid", ""))


def save_state():
    state = {key: DATA.get(key, {}) for key in ("trials", "seen", "exports")}
    state["hwids"] = {a["username"]: a.get("hwid", "") for a in DATA["accounts"]}
    with open(STATE_FILE, "w") as f:
        json.dump(state, f)


def account(name):
    return next((a for a in DATA["accounts"] if a["username"] == name), None)


def days_left(acc):
    return (date.fromisoformat(acc["expiry"]) - date.today()).days


def check_login(name, password, hwid):
    """Returns (account, None) or (None, (code, error))."""
    acc = account(name or "")
    if acc is None or acc["password"] != password:
        return None, (401, "Identifiants incorrects")
    if days_left(acc) < 0:
        return None, (403, "Compte expiré le " + acc["expiry"])
    if hwid is not None:
        if acc.get("hwid"):
            if acc["hwid"] != hwid:
                return None, (403, "Compte lié à un autre appareil")
        else:
            acc["hwid"] = hwid  # first login binds the device
    return acc, None


def provision(name, password):
    """Makes the SSH login on this machine's tunnel server (the loopback sshd), as the panel does on
    its servers for each account and trial. Only as root; elsewhere the logins are made by hand."""
    if os.geteuid() != 0:
        return
    if subprocess.run(["id", name], capture_output=True).returncode != 0:
        subprocess.run(["useradd", "-M", "-s", "/usr/sbin/nologin", name], check=False)
    subprocess.run(["chpasswd"], input=("%s:%s" % (name, password)).encode(), check=False)


def flags(acc):
    return {"warp": acc.get("warp", 0), "block_ads": acc.get("block_ads", 0),
            "allow_torrent": acc.get("allow_torrent", 0),
            "torrent_blocked": acc.get("torrent_used_bytes", 0) >= acc.get("torrent_max_bytes", 107374182400),
            "torrent_reset_date": acc.get("torrent_reset_date", "")}


def trial_state(hwid):
    t = DATA.setdefault("trials", {}).get(hwid)
    if t is None:
        return None, 0
    remaining = int(t["started"] + DATA.get("trial_seconds", 3600) - time.time())
    return t, max(remaining, 0)


class Handler(BaseHTTPRequestHandler):
    def send(self, code, obj):
        raw = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def token_user(self):
        auth = self.headers.get("Authorization", "")
        name = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        return account(name) if name else None

    def do_GET(self):
        url = urlparse(self.path)
        q = parse_qs(url.query)
        with LOCK:
            if url.path == "/api/app/update":
                return self.send(200, DATA["update"])
            if url.path == "/api/announcements":
                hwid = q.get("hwid", [""])[0]
                seen = DATA.setdefault("seen", {}).get(hwid, [])
                return self.send(200, {"announcements": [a for a in DATA["announcements"] if a["uuid"] not in seen]})
            if url.path == "/api/tweaks":  # with or without a login, as the app asks; a bare list
                return self.send(200, DATA.get("tweaks", []))
        self.send(404, {"error": "Introuvable"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return self.send(400, {"error": "JSON invalide"})
        with LOCK:
            self.route(urlparse(self.path).path, body)
            save_state()

    def route(self, path, body):
        if path == "/api/login":
            acc, err = check_login(body.get("username"), body.get("password"), body.get("hwid", ""))
            if err:
                return self.send(err[0], {"error": err[1]})
            if acc.get("active_connections", 0) >= acc.get("max_logins", 1):
                return self.send(403, {"error": "Nombre maximal de connexions atteint"})
            provision(acc["username"], acc["password"])
            token = secrets.token_hex(16)
            TOKENS[token] = acc["username"]
            acc["active_connections"] = acc.get("active_connections", 0) + 1
            res = {k: acc.get(k) for k in ("role", "expiry", "uuid", "max_logins", "active_connections",
                                           "upload_bytes", "download_bytes", "data_limit",
                                           "torrent_used_bytes", "torrent_max_bytes")}
            res.update(flags(acc))
            res.update(token=token, days_left=days_left(acc), tweaks=DATA.get("tweaks", []),
                       configs=[s for s in DATA["servers"] if s["name"] in acc.get("servers", [])],
                       server_config={"server_ip": DATA["server_ip"], "domain": DATA.get("domain", "")})
            return self.send(200, res)
        if path == "/api/client/portal/login":
            acc, err = check_login(body.get("username"), body.get("password"), None)
            if err:
                return self.send(err[0], {"error": err[1]})
            return self.send(200, {"token": secrets.token_hex(16)})
        if path == "/api/feature/toggle":
            acc, err = check_login(body.get("username"), body.get("password"), None)
            if err:
                return self.send(err[0], {"error": err[1]})
            key = {"warp": "warp", "adblock": "block_ads", "torrent": "allow_torrent"}.get(body.get("feature"))
            if key is None:
                return self.send(400, {"error": "Option inconnue"})
            if key == "allow_torrent" and body.get("enabled") and flags(acc)["torrent_blocked"]:
                return self.send(403, {"error": "Quota BitTorrent épuisé"})
            acc[key] = 1 if body.get("enabled") else 0
            return self.send(200, flags(acc))
        if path == "/api/announcements/seen":  # by device, logged in or not (as the list is)
            DATA.setdefault("seen", {}).setdefault(body.get("hwid", ""), []).append(body.get("uuid"))
            return self.send(200, {"status": "ok"})
        if path in ("/api/ping", "/api/disconnect", "/api/config/export"):
            acc = self.token_user()
            if acc is None:
                return self.send(401, {"error": "Jeton invalide"})
            if path == "/api/ping":
                return self.send(200, dict(flags(acc), status="ok"))
            if path == "/api/disconnect":
                acc["active_connections"] = max(acc.get("active_connections", 0) - 1, 0)
                return self.send(200, {"status": "ok"})
            DATA.setdefault("exports", {})[body.get("config_uuid")] = {
                "max_imports": body.get("max_imports", 0), "deadline_ms": body.get("import_deadline_ms", 0), "imports": 0}
            return self.send(200, {"status": "ok"})
        if path == "/api/config/import":
            exp = DATA.setdefault("exports", {}).get(body.get("config_uuid"))
            if exp is None:
                return self.send(404, {"reason": "Configuration inconnue du serveur."})
            if exp["deadline_ms"] and time.time() * 1000 > exp["deadline_ms"]:
                return self.send(403, {"reason": "Délai d'importation dépassé."})
            if exp["max_imports"] and exp["imports"] >= exp["max_imports"]:
                return self.send(403, {"reason": "Nombre maximal d'importations atteint."})
            exp["imports"] += 1
            return self.send(200, {"status": "ok"})
        if path in ("/api/trial/start", "/api/trial/status"):
            hwid = body.get("hwid") or ""
            if not hwid:
                return self.send(400, {"error": "Identifiant d'appareil manquant"})
            t, remaining = trial_state(hwid)
            if path == "/api/trial/status":
                if t is None:
                    return self.send(200, {"status": "none"})
                if remaining <= 0:
                    return self.send(200, {"status": "expired"})
                return self.send(200, {"status": "active", "remaining_seconds": remaining,
                                       "username": t["username"], "password": t["password"]})
            ts, _, digest = (body.get("app_token") or "").partition(":")
            raw = "fp_trial_integrity:%s:%s:%s" % (hwid, ts, DATA.get("trial_salt", ""))
            if not ts.isdigit() or abs(time.time() - int(ts)) > 300 \
                    or hashlib.sha256(raw.encode()).hexdigest() != digest:
                return self.send(403, {"error": "Jeton d'intégrité invalide"})
            if t is not None:
                if remaining <= 0:
                    return self.send(200, {"status": "expired"})
                return self.send(200, {"status": "active", "remaining_seconds": remaining, "is_new": False,
                                       "username": t["username"], "password": t["password"]})
            t = {"started": time.time(), "username": "trial_" + hwid[:8], "password": secrets.token_hex(6)}
            DATA["trials"][hwid] = t
            provision(t["username"], t["password"])
            return self.send(200, {"status": "success", "remaining_seconds": DATA.get("trial_seconds", 3600),
                                   "is_new": True, "message": "Essai gratuit activé",
                                   "username": t["username"], "password": t["password"]})
        self.send(404, {"error": "Introuvable"})

    def log_message(self, fmt, *args):
        sys.stderr.write("panel: " + fmt % args + "\n")


if __name__ == "__main__":
    with open(sys.argv[2]) as f:
        DATA = json.load(f)
    STATE_FILE = sys.argv[2] + ".state"
    load_state()
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("panel stand-in on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
