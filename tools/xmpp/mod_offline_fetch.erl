%% XEP-0013 "retrieve all" before initial presence, for the chat tests' ejabberd 23.01.
%% The client asks for its offline messages before it sends presence (XEP-0013 2.4); mod_offline
%% then routes each stored message to the bare JID, which reaches only resources that have sent
%% presence, so the messages bounce. This hook runs before that bounce and hands a message that
%% carries the offline tag to the user's sessions directly.
-module(mod_offline_fetch).

-export([start/2, stop/1, reload/3, depends/2, mod_options/1, mod_doc/0, deliver/1]).

-include("xmpp.hrl").

start(Host, _Opts) ->
    ejabberd_hooks:add(offline_message_hook, Host, ?MODULE, deliver, 10).

stop(Host) ->
    ejabberd_hooks:delete(offline_message_hook, Host, ?MODULE, deliver, 10).

reload(_Host, _NewOpts, _OldOpts) ->
    ok.

depends(_Host, _Opts) ->
    [{mod_offline, hard}].

mod_options(_Host) ->
    [].

mod_doc() ->
    #{}.

deliver({_Action, #message{to = #jid{luser = U, lserver = S}} = Msg} = Acc) ->
    case xmpp:has_subtag(Msg, #offline{}) of
        true ->
            Pids = [P || R <- ejabberd_sm:get_user_resources(U, S),
                         P <- [ejabberd_sm:get_session_pid(U, S, R)], is_pid(P)],
            case Pids of
                [] ->
                    Acc;
                _ ->
                    [ejabberd_c2s:route(P, {route, Msg}) || P <- Pids],
                    {stop, {delivered, Msg}}
            end;
        false ->
            Acc
    end;
deliver(Acc) ->
    Acc.
