-- Stands in for the app's Openfire chat server: Debian's prosody on 127.0.0.1:5222, plain (no TLS) logins,
-- in-band registration, MUC rooms on conference.localhost. start.sh sets PROSODY_DATA to a temp folder.
run_as_root = true
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
data_path = ENV_PROSODY_DATA
certificates = ENV_PROSODY_DATA
log = { info = ENV_PROSODY_DATA .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"
modules_enabled = { "disco", "roster", "saslauth", "register", "ping", "posix" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
