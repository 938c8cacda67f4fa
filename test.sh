#!/usr/bin/env bash
# The one test command (README, .ci/run): installs aapt if missing, builds the app, starts the cloud
# stand-in (stubs/), runs all tests against it, then stops it and runs the *OfflineTest classes,
# which check what the app does when its cloud can't be reached.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
trap 'bash stubs/stop.sh' EXIT
bash stubs/start.sh
mvn -B test
bash stubs/stop.sh
mvn -B surefire:test -Dtest='*OfflineTest'
