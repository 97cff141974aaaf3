#!/usr/bin/env bash
# Starts the chat server stand-in (prosody, config beside this script) in the background on 127.0.0.1:5222,
# with its data in a new temp folder, and registers with the app's password 111111 the chat account of each user of
# the school server stand-in's data (<name>[教师|家长](<schoolID>_<userID>)new, as TabActivity.register names it:
# 教师 for a 4-character userID, 家长 for one longer than 7, unless the name holds it) and the given accounts.
# Usage: stubs/prosody/start.sh [account ...]     Stop: kill "$(cat <data folder>/prosody.pid)"
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
export PROSODY_DATA="$(mktemp -d /tmp/prosody.XXXXXX)"
prosody --config "$cfg" -F >/dev/null 2>&1 &
pid=$!
for i in $(seq 100); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
	kill -0 $pid 2>/dev/null || { cat "$PROSODY_DATA/prosody.log" >&2; exit 1; }
	sleep 0.2
done
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || { echo "prosody did not answer on 5222" >&2; exit 1; }
accounts="$(python3 - "$(dirname "$cfg")/../schoolserver/school-data.xml" <<'EOF'
import sys, xml.etree.ElementTree as ET
for s in ET.parse(sys.argv[1]).getroot().iter("school"):
	for u in s.iter("user"):
		n, i = u.get("name"), u.get("id")
		n += "教师" if len(i) == 4 and "教师" not in n else "家长" if len(i) > 7 and "家长" not in n else ""
		print("%s(%s_%s)new" % (n, s.get("id"), i))
EOF
)"
for user in $accounts "$@"; do
	prosodyctl --config "$cfg" register "$user" localhost 111111
done
echo "prosody pid $pid data $PROSODY_DATA"
