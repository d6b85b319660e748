#!/usr/bin/env python3
"""Stand-in for two servers that can't be had here, over HTTPS on 127.0.0.1:443:
- the portal web service: POST /associado/dependentes.php and /associado/mensalidades.php with the form
  fields api_token and ClienteId, answered from stubs/portal.json ([] for an unknown associate, 401 for
  another token);
- FCM: POST /fcm/send with the server key that strings.xml ChaveServidorMensagem holds (else 401); each
  accepted message is appended as a JSON line to fcm.jsonl in the folder given as the first argument.
The host name picks the service. Usage: server.py FOLDER (which holds cert.pem and key.pem)."""
import json
import os
import ssl
import sys
import time
import urllib.parse
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FOLDER = sys.argv[1]
PORTAL = json.load(open(os.path.join(HERE, 'portal.json'), encoding='utf-8'))
STRINGS = ET.parse(os.path.join(HERE, '..', 'src', 'main', 'res', 'values', 'strings.xml')).getroot()
FCM_KEY = STRINGS.find("string[@name='ChaveServidorMensagem']").text


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        host = (self.headers.get('Host') or '').split(':')[0]
        if host == 'fcm.googleapis.com' and self.path == '/fcm/send':
            if self.headers.get('Authorization') != FCM_KEY:
                return self.reply(401, {'error': 'InvalidKey'})
            message_id = int(time.time() * 1000)
            with open(os.path.join(FOLDER, 'fcm.jsonl'), 'a', encoding='utf-8') as f:
                f.write(json.dumps(json.loads(body), ensure_ascii=False) + '\n')
            return self.reply(200, {'message_id': message_id})
        if host == 'portal.example' and self.path in ('/associado/dependentes.php', '/associado/mensalidades.php'):
            form = urllib.parse.parse_qs(body)
            if form.get('api_token', [''])[0] != PORTAL['api_token']:
                return self.reply(401, {'error': 'api_token'})
            associado = PORTAL['associados'].get(form.get('ClienteId', [''])[0], {})
            return self.reply(200, associado.get(self.path[11:-4], []))
        self.reply(404, {'error': 'not found'})


server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(FOLDER, 'cert.pem'), os.path.join(FOLDER, 'key.pem'))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
