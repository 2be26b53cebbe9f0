#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework resources), joins the AARs' classes
# (libs/pom.xml), then runs Maven on the app with the arguments given.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mvn -q -B -f libs/pom.xml install
mvn -B "$@"
