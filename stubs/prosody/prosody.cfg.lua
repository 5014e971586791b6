-- prosody config for running the app's XMPP chat server on loopback (used by stubs/servers.sh).
-- In-band registration on, plain auth without TLS, data kept in a scratch folder.
run_as_root = true
daemonize = false
pidfile = os.getenv("PROSODY_RUN") .. "/prosody.pid"
data_path = os.getenv("PROSODY_RUN") .. "/data"
certificates = os.getenv("PROSODY_RUN") .. "/certs"
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "presence" }
modules_disabled = { "s2s", "tls" }
s2s_ports = { }
authentication = "internal_hashed"
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = os.getenv("PROSODY_RUN") .. "/prosody.log" }

VirtualHost "localhost"
