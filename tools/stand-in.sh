#!/usr/bin/env bash
# Starts or stops the stand-in server (stubs/StandInServer.java) on port 443 of this machine.
#   bash tools/stand-in.sh start|stop     (from anywhere; it works in the project's root)
set -euo pipefail
cd "$(dirname "$0")/.."
PIDFILE=.stand-in/server.pid
case "${1:-}" in
  start)
    mkdir -p .stand-in
    if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then echo "stand-in already running"; exit 0; fi
    java stubs/StandInServer.java > .stand-in/server.log 2>&1 &
    echo $! > "$PIDFILE"
    for _ in $(seq 1 120); do
      grep -q "listening" .stand-in/server.log 2>/dev/null && { cat .stand-in/server.log; exit 0; }
      kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
      sleep 0.5
    done
    cat .stand-in/server.log >&2; echo "stand-in did not start" >&2; exit 1 ;;
  stop)
    [ -f "$PIDFILE" ] && kill "$(cat "$PIDFILE")" 2>/dev/null || true
    rm -f "$PIDFILE" ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
