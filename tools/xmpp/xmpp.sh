#!/usr/bin/env bash
# Starts (or stops) the chat tests' XMPP server: Debian's ejabberd with tools/xmpp/ejabberd.yml,
# its database and logs in a work folder under /tmp, on 127.0.0.1:15222. "start" returns once it
# answers; starting it again while it runs does nothing, unless its config or module changed.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=${BPM_XMPP_DIR:-/tmp/bpm-xmpp}
ctl() {
    ejabberdctl --config-dir "$work" --ctl-config "$work/ejabberdctl.cfg" \
        --logs "$work/logs" --spool "$work/db" --node bpmxmpp@localhost "$@"
}
case "${1:-start}" in
start)
    if [ -f "$work/ejabberd.yml" ] && ctl status >/dev/null 2>&1; then
        if cmp -s "$here/ejabberd.yml" "$work/ejabberd.yml" && cmp -s "$here/mod_offline_fetch.erl" "$work/mod_offline_fetch.erl"; then
            exit 0
        fi
        # started from an older config: start anew
        ctl stop >/dev/null 2>&1 || true
        ctl stopped >/dev/null 2>&1 || true
    fi
    rm -rf "$work/db"
    mkdir -p "$work/logs" "$work/db"
    cp "$here/ejabberd.yml" "$work/ejabberd.yml"
    cp /etc/ejabberd/inetrc "$work/inetrc"
    # mod_offline_fetch (see its header) is built here against the installed ejabberd.
    mkdir -p "$work/ebin"
    cp "$here/mod_offline_fetch.erl" "$work/mod_offline_fetch.erl"
    erlc -o "$work/ebin" -I "$(ls -d /usr/lib/erlang/lib/p1_xmpp-*/include | head -n 1)" "$here/mod_offline_fetch.erl"
    # Erlang's node port mapper and distribution listen on loopback only.
    cat > "$work/ejabberdctl.cfg" <<CFG
ERL_OPTIONS="-env ERL_CRASH_DUMP_BYTES 0 -pa $work/ebin"
ERL_EPMD_ADDRESS=127.0.0.1
INET_DIST_INTERFACE=127.0.0.1
EJABBERD_CONFIG_PATH=$work/ejabberd.yml
EJABBERD_PID_PATH=$work/ejabberd.pid
CFG
    if [ "$(id -u)" = 0 ] && id ejabberd >/dev/null 2>&1; then
        chown -R ejabberd: "$work"
    fi
    ctl start
    ctl started
    ;;
stop)
    ctl stop >/dev/null 2>&1 || true
    ;;
esac
