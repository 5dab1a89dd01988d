-- The XMPP server of the Jabber tests and tries: Debian's prosody on this machine only.
--   PROSODY_DATA=/some/folder prosody --config tests/prosody/prosody.cfg.lua
-- Accounts: prosodyctl --config tests/prosody/prosody.cfg.lua register alice 127.0.0.1 secret
-- Smack 3.1 signs in with PLAIN (it has no SCRAM) and does file transfers through proxy65.
local data = os.getenv("PROSODY_DATA") or "/tmp/sharemedia-prosody"
run_as_root = true
pidfile = data .. "/prosody.pid"
data_path = data
certificates = data
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
log = { info = data .. "/prosody.log" }
modules_enabled = { "disco", "vcard", "roster", "saslauth", "presence", "message", "iq", "ping", "version", "register" }
modules_disabled = { "limits", "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "127.0.0.1"

Component "proxy.127.0.0.1" "proxy65"
	proxy65_address = "127.0.0.1"
	proxy65_ports = { 5000 }
