#!/usr/bin/env bash
# Installs what a fresh machine lacks for the build: Debian's aapt with the framework resources it
# links against, Debian's ejabberd (the XMPP server of the chat tests, see tools/xmpp), and React
# Native 0.48.4, whose AAR and POM ship in its npm package, into the local Maven repository.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
if ! command -v ejabberdctl >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q ejabberd
fi
repo=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null || echo "$HOME/.m2/repository")
if [ ! -f "$repo/com/facebook/react/react-native/0.48.4/react-native-0.48.4.aar" ]; then
    work=$(mktemp -d)
    (cd "$work" && npm pack -q react-native@0.48.4 >/dev/null && tar xzf react-native-0.48.4.tgz package/android)
    dir="$work/package/android/com/facebook/react/react-native/0.48.4"
    mvn -q -B install:install-file -Dfile="$dir/react-native-0.48.4.aar" -DpomFile="$dir/react-native-0.48.4.pom" -Dpackaging=aar
    rm -rf "$work"
fi
