#!/usr/bin/env python3
"""Stand-in for the app's server (../shared/api.md): the API under https://app.example/api/v2/ and
the media files under https://media.example/uploads/original/, served over HTTPS from memory.
Each run starts from stubs/seed.json; uploads go to the folder given on the command line.
Usage: server.py CERT KEY UPLOADS [PARENT_PID] (it stops when PARENT_PID is gone)."""
import email.parser, email.policy, json, os, ssl, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
CERT, KEY, UPLOADS = sys.argv[1:4]
with open(os.path.join(HERE, 'seed.json')) as f:
    DB = json.load(f)
for u in DB['users']:  # the seed leaves out what follows from the user name
    name = u['user_profile_username']
    u.setdefault('user_email', name + '@example.com')
    u.setdefault('password', name + '-pass')
    u.setdefault('user_api', 'token-' + name)
    u.setdefault('user_profile_qr_code_image', 'qr_%s.png' % name)
LOCK = threading.Lock()
TEXT = ['user_profile_username', 'user_profile_name', 'user_email', 'user_mobile', 'user_facebook',
        'user_website', 'user_profile_image', 'user_profile_qr_code_image', 'user_profile_bio',
        'user_profile_business_name', 'user_profile_job_title']
ID_FIELD = {'manual': ('groups_id', 'groups_name'), 'meeting': ('meeting_id', 'meeting_name'),
            'seminar': ('seminar_id', 'seminar_name')}
NO_DATA = {'success': False, 'message': 'No data Found'}


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def user(uid):
    return next((u for u in DB['users'] if u['user_id'] == uid), None)


def public(u, own=False):
    data = {'user_id': u['user_id'], 'user_is_verify': u.get('user_is_verify', 0)}
    data.update({k: u.get(k, '') for k in TEXT})
    if own:
        data['user_api'] = u['user_api']
        data['notification_count'] = sum(1 for n in DB['notifications'] if n['user_id'] == u['user_id'] and not n['read'])
    return data


def ok(message, result=None, **extra):
    answer = {'success': True, 'message': message}
    if result is not None:
        answer['result'] = result
    answer.update(extra)
    return answer


def page(me, q, business):
    text = q.get('search_text', '').lower()
    offset = int(q.get('offset', '0') or 0)
    cards = []
    for c in DB['cards']:
        u = user(c['ref_user_id'])
        if c['user_id'] != me['user_id'] or bool(u.get('user_profile_business_name')) != business:
            continue
        if text and not any(text in u.get(k, '').lower() for k in ('user_profile_name', 'user_profile_username', 'user_profile_business_name')):
            continue
        cards.append(dict(public(u), card_info_id=c['card_info_id'], card_info_updatetime=c['card_info_updatetime']))
    cards.sort(key=lambda c: (c['card_info_updatetime'], c['card_info_id']), reverse=True)
    part = cards[offset:offset + 10]
    return ok('Cards', part, count=len(cards)) if part else dict(NO_DATA)


def add_card(me, ref):
    if ref is None or ref['user_id'] == me['user_id']:
        return {'success': False, 'message': 'Unknown user'}
    card = next((c for c in DB['cards'] if c['user_id'] == me['user_id'] and c['ref_user_id'] == ref['user_id']), None)
    if card:
        card['card_info_updatetime'] = now()
    else:
        DB['next_id'] += 1
        DB['cards'].append({'card_info_id': DB['next_id'], 'user_id': me['user_id'], 'ref_user_id': ref['user_id'], 'card_info_updatetime': now()})
    DB['next_id'] += 1
    DB['notifications'].append({'id': DB['next_id'], 'user_id': ref['user_id'], 'read': False, 'time': now(),
                                'text': '%s added your card' % me['user_profile_name']})
    return ok('%s is in your wallet' % ref['user_profile_name'])


def groups(me, text=''):
    found = []
    for g in DB['groups']:
        if (g['owner_id'] == me['user_id'] or me['user_id'] in g['members']) and text.lower() in g['name'].lower():
            id_key, name_key = ID_FIELD[g['type']]
            found.append({'groups_type': g['type'], id_key: g['id'], name_key: g['name']})
    return ok('Groups', found) if found else dict(NO_DATA)


def group(gid, gtype):
    return next((g for g in DB['groups'] if g['id'] == int(gid) and g['type'] == gtype), None)


def api(name, me, q, files):
    if name == 'get_profile':
        me['fcm_token'] = q.get('fcm_token', '')
        return ok('Profile', public(me, True))
    if name == 'update_profile':
        for k in TEXT:
            if k in q and k not in ('user_profile_username', 'user_profile_qr_code_image', 'user_profile_image'):
                me[k] = q[k]
        if 'user_profile_image' in files:
            me['user_profile_image'] = 'profile_%s.jpg' % uuid.uuid4().hex
            with open(os.path.join(UPLOADS, me['user_profile_image']), 'wb') as f:
                f.write(files['user_profile_image'])
        return ok('Profile updated', public(me, True))
    if name in ('personal_list', 'search_personal_list'):
        return page(me, q, False)
    if name in ('business_personal_list', 'search_business_personal_list'):
        return page(me, q, True)
    if name == 'delete_card':
        card = next((c for c in DB['cards'] if c['user_id'] == me['user_id'] and str(c['card_info_id']) == q.get('card_info_id')), None)
        if not card:
            return {'success': False, 'message': 'Card not found'}
        DB['cards'].remove(card)
        return ok('Card deleted')
    if name in ('group', 'search_group'):
        return groups(me, q.get('search_text', ''))
    if name == 'create_group':
        if not q.get('groups_name', '').strip():
            return {'success': False, 'message': 'A group needs a name'}
        DB['next_id'] += 1
        DB['groups'].append({'id': DB['next_id'], 'type': 'manual', 'name': q['groups_name'].strip(), 'owner_id': me['user_id'], 'members': []})
        return ok('Group created')
    if name == 'join_meeting_user_data':
        g = group(q.get('data_id', 0), q.get('data_type'))
        members = [public(user(m)) for m in g['members']] if g else []
        return ok('Members', members) if members else dict(NO_DATA)
    if name == 'group_delete':
        g = group(q.get('group_id', 0), q.get('type'))
        if not g or g['owner_id'] != me['user_id']:
            return {'success': False, 'message': "Only the group's owner can remove a member"}
        if int(q.get('user_id', 0)) in g['members']:
            g['members'].remove(int(q['user_id']))
        return ok('Member removed')
    if name == 'add_to_personal_business_list':
        return add_card(me, user(int(q.get('ref_user_id', 0))))
    if name == 'scan_qr_code':
        code = q.get('qr_code', '')
        prefix = 'https://link.example/'
        ref = next((u for u in DB['users'] if code.startswith(prefix) and u['user_profile_username'] == code[len(prefix):]), None)
        return add_card(me, ref) if ref else {'success': False, 'message': 'Unknown QR code'}
    if name == 'notification_list':
        mine = sorted((n for n in DB['notifications'] if n['user_id'] == me['user_id']), key=lambda n: (n['time'], n['id']), reverse=True)
        for n in mine:
            n['read'] = True
        return ok('Notifications', [{'notification_text': n['text'], 'notification_time': n['time']} for n in mine]) if mine else dict(NO_DATA)
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind='application/json'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_call(self, q, files):
        url = urlparse(self.path)
        q.update({k: v[0] for k, v in parse_qs(url.query).items()})
        if url.path.startswith('/uploads/original/'):
            name = os.path.basename(url.path)
            for folder in (UPLOADS, os.path.join(HERE, 'media')):
                path = os.path.join(folder, name)
                if name and os.path.isfile(path):
                    with open(path, 'rb') as f:
                        return self.answer(200, f.read(), 'image/png' if name.endswith('.png') else 'image/jpeg')
            return self.answer(404, {'success': False, 'message': 'Not found'})
        name = url.path.rsplit('/', 1)[-1]
        with LOCK:
            if name == 'login':
                u = next((u for u in DB['users'] if u['user_email'] == q.get('email') and u['password'] == q.get('password')), None)
                return self.answer(200, ok('Signed in', public(u, True)) if u else {'success': False, 'message': 'Wrong email or password'})
            me = next((u for u in DB['users'] if u['user_api'] == self.headers.get('Authorization')), None)
            if me is None:
                return self.answer(401, {'success': False, 'message': 'Unauthorized'})
            result = api(name, me, q, files)
        self.answer(200 if result else 404, result or {'success': False, 'message': 'No such call'})

    def do_GET(self):
        self.handle_call({}, {})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        kind = self.headers.get('Content-Type', '')
        q, files = {}, {}
        if kind.startswith('multipart/'):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
            for part in message.iter_parts():
                field = part.get_param('name', header='content-disposition')
                if part.get_filename():
                    files[field] = part.get_payload(decode=True)
                else:
                    q[field] = part.get_payload(decode=True).decode()
        else:
            q = {k: v[0] for k, v in parse_qs(body.decode(), keep_blank_values=True).items()}
        self.handle_call(q, files)

    def log_message(self, *args):
        pass


def watch(parent):
    while True:
        time.sleep(1)
        try:
            os.kill(parent, 0)
        except OSError:
            os._exit(0)


if __name__ == '__main__':
    os.makedirs(UPLOADS, exist_ok=True)
    if len(sys.argv) > 4:
        threading.Thread(target=watch, args=(int(sys.argv[4]),), daemon=True).start()
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
