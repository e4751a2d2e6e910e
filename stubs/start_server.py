#!/usr/bin/env python3
"""Build step before the tests: makes the stand-in server's self-signed certificate and the tests'
truststore in target/stub/, and starts stubs/server.py on 127.0.0.1:443 until Maven ends."""
import os, signal, socket, subprocess, sys, time

out = os.path.join('target', 'stub')
os.makedirs(out, exist_ok=True)
cert, key, store = (os.path.join(out, n) for n in ('cert.pem', 'key.pem', 'truststore.jks'))
if not os.path.exists(store):
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-keyout', key,
                    '-out', cert, '-subj', '/CN=app.example',
                    '-addext', 'subjectAltName=DNS:app.example,DNS:media.example'], check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stub', '-file', cert, '-keystore', store,
                    '-storepass', 'changeit'], check=True, capture_output=True)
pid_file = os.path.join(out, 'server.pid')
if os.path.exists(pid_file):
    try:
        os.kill(int(open(pid_file).read()), signal.SIGTERM)
        time.sleep(0.5)
    except (OSError, ValueError):
        pass
log = open(os.path.join(out, 'server.log'), 'w')
server = subprocess.Popen([sys.executable, os.path.join('stubs', 'server.py'), cert, key,
                           os.path.join(out, 'uploads'), str(os.getppid())], start_new_session=True,
                          stdin=subprocess.DEVNULL, stdout=log, stderr=log)
open(pid_file, 'w').write(str(server.pid))
for _ in range(50):
    try:
        socket.create_connection(('127.0.0.1', 443), timeout=1).close()
        sys.exit(0)
    except OSError:
        time.sleep(0.2)
sys.exit('the stand-in server did not start')
