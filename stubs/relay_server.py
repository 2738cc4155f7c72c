#!/usr/bin/env python3
"""Stand-in for the relay-control server, which commands real controllers and is not rebuilt here.

It serves the mobile API that MobileApi calls, in plain HTTP on 127.0.0.1, from a data file of
accounts and controllers; engaging a relay only marks it engaged in memory.

    python3 stubs/relay_server.py PORT DATA_FILE

Port 0 takes a free port. The first line printed is the port it listens on.
"""
import json
import re
import secrets
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ENGAGE = re.compile(r'^/api/mobile/controllers/(-?\d+)/relays/(-?\d+)/engage$')


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, session=None):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        if session:
            self.send_header('Set-Cookie', f'session={session}; Path=/; HttpOnly')
        self.end_headers()
        self.wfile.write(data)

    def logged_in(self):
        for part in self.headers.get('Cookie', '').split(';'):
            name, _, value = part.strip().partition('=')
            if name == 'session' and value in self.server.sessions:
                return True
        return False

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.path == '/api/mobile/auth/login':
            try:
                form = json.loads(raw or b'{}')
            except ValueError:
                form = {}
            account = next((a for a in self.server.data['accounts']
                            if a['email'] == form.get('email') and a['password'] == form.get('password')), None)
            if account is None:
                return self.reply(401, {'message': 'Neplatný e-mail nebo heslo.'})
            session = secrets.token_hex(16)
            self.server.sessions.add(session)
            return self.reply(200, {key: account[key] for key in ('email', 'fullName', 'role', 'isAdmin')}, session)
        match = ENGAGE.match(self.path)
        if match is None:
            return self.reply(404, {'message': 'Neznámá adresa.'})
        if not self.logged_in():
            return self.reply(401, {'message': 'Nejsi přihlášen.'})
        relay = next((r for c in self.server.data['controllers'] if c['controllerSn'] == int(match[1])
                      for r in c['relays'] if r['relayNumber'] == int(match[2])), None)
        if relay is None:
            return self.reply(404, {'message': 'Relé nenalezeno.'})
        relay['isEngaged'] = True
        self.reply(200, {'success': True, 'message': 'Relay engaged.'})

    def do_GET(self):
        if self.path != '/api/mobile/controllers':
            return self.reply(404, {'message': 'Neznámá adresa.'})
        if not self.logged_in():
            return self.reply(401, {'message': 'Nejsi přihlášen.'})
        self.reply(200, self.server.data['controllers'])

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    with open(sys.argv[2], encoding='utf-8') as data:
        server.data = json.load(data)
    server.sessions = set()
    print(server.server_address[1], flush=True)
    server.serve_forever()
