"""Plain stand-in for the loyalty server that the SDK talks to, standard library only.

Run:  python3 stubs/server/warply_stub_server.py PORT DATA.json
It listens on 127.0.0.1:PORT only. POST /api/<endpoint> takes a JSON body:
- login, register: issue new client credentials.
- web_authorize: issue a new code; token: swap a known code (once) or the current refresh token
  for a new access/refresh pair, else HTTP 401.
- verify, cosuser: issue new client and auth credentials at once.
- anything else: the data file's entry named by the body's "action" (top level or inside the
  single microapp object), else by the endpoint's name; GET /api/session/<uuid> gives "session".
A request with an Authorization header whose bearer token is not the current access token gets
HTTP 401; with "access_token_uses": N in the data file a token goes stale after N such requests.
A key the data file lacks gets HTTP 404.
"""
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class State:
    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()
        self.codes = set()
        self.access_token = None
        self.refresh_token = None
        self.uses = 0

    def new_tokens(self):
        self.access_token = secrets.token_hex(16)
        self.refresh_token = secrets.token_hex(16)
        self.uses = 0
        return self.access_token, self.refresh_token

    def authorized(self, header):
        """True where the bearer token is the current, still fresh, access token."""
        token = header[len("Bearer "):] if header.startswith("Bearer ") else None
        limit = self.data.get("access_token_uses")
        if token is None or token != self.access_token or (limit is not None and self.uses >= limit):
            return False
        self.uses += 1
        return True


def action_of(body):
    if not isinstance(body, dict):
        return None
    if "action" in body:
        return body["action"]
    if len(body) == 1:
        inner = next(iter(body.values()))
        if isinstance(inner, dict):
            return inner.get("action")
    return None


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, format, *args):
        pass

    def reply(self, code, obj):
        payload = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def from_data(self, key):
        if key in self.state.data:
            self.reply(200, self.state.data[key])
        else:
            self.reply(404, {"status": 404, "error": "no data for " + str(key)})

    def check_auth(self):
        header = self.headers.get("Authorization")
        if header is None:
            return True
        with self.state.lock:
            if self.state.authorized(header):
                return True
        self.reply(401, {"status": 401, "error": "unauthorized"})
        return False

    def do_GET(self):
        if not self.check_auth():
            return
        if self.path.startswith("/api/session/"):
            self.from_data("session")
        else:
            self.reply(404, {"status": 404, "error": "not found"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if not self.check_auth():
            return
        if not self.path.startswith("/api/"):
            self.reply(404, {"status": 404, "error": "not found"})
            return
        endpoint = self.path[len("/api/"):].split("?")[0]
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            body = {}
        st = self.state
        if endpoint in ("login", "register"):
            self.reply(200, {"status": 1, "client_id": secrets.token_hex(8),
                             "client_secret": secrets.token_hex(16)})
        elif endpoint == "web_authorize":
            code = secrets.token_hex(12)
            with st.lock:
                st.codes.add(code)
            self.reply(200, {"status": 1, "code": code})
        elif endpoint == "token":
            with st.lock:
                grant = body.get("grant_type")
                ok = False
                if grant == "authorization_code" and body.get("code") in st.codes:
                    st.codes.discard(body.get("code"))
                    ok = True
                elif (grant == "refresh_token" and st.refresh_token is not None
                      and body.get("refresh_token") == st.refresh_token):
                    ok = True
                if ok:
                    access, refresh = st.new_tokens()
            if ok:
                self.reply(200, {"token_type": "Bearer", "access_token": access, "refresh_token": refresh})
            else:
                self.reply(401, {"status": 401, "error": "invalid grant"})
        elif endpoint in ("verify", "cosuser"):
            with st.lock:
                access, refresh = st.new_tokens()
            creds = {"client_id": secrets.token_hex(8), "client_secret": secrets.token_hex(16),
                     "access_token": access, "refresh_token": refresh}
            if endpoint == "verify":
                self.reply(200, {"result": 1, "tokens": creds})
            else:
                self.reply(200, {"status": 1, "result": creds})
        else:
            self.from_data(action_of(body) or endpoint)


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: python3 warply_stub_server.py PORT DATA.json")
    with open(sys.argv[2], encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("stub server on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
