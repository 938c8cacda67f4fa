#!/usr/bin/env bash
# Stops the cloud stand-in started by start.sh, if it runs.
cd "$(dirname "$0")"
if [ -f target/stub.pid ]; then
  kill "$(cat target/stub.pid)" 2>/dev/null || true
  rm -f target/stub.pid
  for _ in $(seq 20); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null || break; sleep 0.25; done
fi
exit 0
