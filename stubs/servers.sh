#!/usr/bin/env bash
# Starts or stops the app's two servers on loopback: prosody (XMPP, config in stubs/prosody)
# and the stub HTTP backend (stubs/server/StubServer.java). Usage: stubs/servers.sh start|stop
set -u
cd "$(dirname "$0")/.."
export PROSODY_RUN=${PROSODY_RUN:-/tmp/haoyou-servers}

wait_port() { # port: wait until something listens on it, up to 30 s
	for _ in $(seq 300); do
		ss -Hltn "sport = :$1" | grep -q . && return 0
		sleep 0.1
	done
	echo "nothing listens on port $1" >&2; return 1
}

stop() {
	for f in prosody stubserver; do
		[ -f "$PROSODY_RUN/$f.run" ] || continue
		pid=$(cat "$PROSODY_RUN/$f.run")
		kill "$pid" 2>/dev/null
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		kill -9 "$pid" 2>/dev/null
		rm -f "$PROSODY_RUN/$f.run"
	done
}

case "${1:-}" in
start) # starts what is not already listening
	mkdir -p "$PROSODY_RUN/data" "$PROSODY_RUN/certs"
	if ! ss -Hltn "sport = :15222" | grep -q .; then
		prosody -F --config stubs/prosody/prosody.cfg.lua > "$PROSODY_RUN/prosody.out" 2>&1 &
		echo $! > "$PROSODY_RUN/prosody.run"
	fi
	if ! ss -Hltn "sport = :18080" | grep -q .; then
		java stubs/server/StubServer.java > "$PROSODY_RUN/stubserver.out" 2>&1 &
		echo $! > "$PROSODY_RUN/stubserver.run"
	fi
	wait_port 15222 && wait_port 18080 ;;
stop) stop ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
