#!/usr/bin/env bash
# Starts the chat server stand-in (prosody, config beside this script) in the background on 127.0.0.1:5222,
# with its data in a new temp folder, and registers the given accounts with the app's password 111111.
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
for user in "$@"; do
	prosodyctl --config "$cfg" register "$user" localhost 111111
done
echo "prosody pid $pid data $PROSODY_DATA"
