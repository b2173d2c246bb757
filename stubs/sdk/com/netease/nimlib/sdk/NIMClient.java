/*
 * Stand-in for the NetEase IM SDK's NIMClient: hands out the IM services. There is no IM server;
 * the services answer at once: sign-in succeeds with the LoginInfo given, online-status observers
 * hear the sign-in state change, a team has the members TeamStandIn holds, and there are no unread messages.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamStandIn;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();
    private static final List<Observer<StatusCode>> STATUS_OBSERVERS = new ArrayList<Observer<StatusCode>>();
    private static StatusCode sStatus = StatusCode.UNLOGIN;

    static {
        SERVICES.put(AuthService.class, new Auth());
        SERVICES.put(AuthServiceObserver.class, new AuthObserver());
        SERVICES.put(TeamService.class, new Team());
        SERVICES.put(MsgService.class, new Msg());
    }

    private NIMClient() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        // This stub serves only the classes registered in the static block and throws for any
        // other, unlike the NetEase NIMClient, which hands out every SDK service interface.
        if (service == null) {
            throw new IllegalArgumentException("no stand-in for " + serviceClass.getName());
        }
        return serviceClass.cast(service);
    }

    private static void setStatus(StatusCode status) {
        if (sStatus == status) {
            return;
        }
        sStatus = status;
        for (Observer<StatusCode> observer : new ArrayList<Observer<StatusCode>>(STATUS_OBSERVERS)) {
            observer.onEvent(status);
        }
    }

    /** A request that is already answered: the callback hears the result as soon as it is set. */
    private static final class Done<T> implements InvocationFuture<T> {

        private final T result;

        Done(T result) {
            this.result = result;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            // In this stub the callback runs at once, inside setCallback and on the caller's
            // thread; the SDK answers later, after the server replies.
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    private static final class Auth implements AuthService {

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            // In this stub, observers hear LOGINED straight away, before the caller attaches its
            // login callback; the SDK first reports states such as LOGINING.
            setStatus(StatusCode.LOGINED);
            return new Done<LoginInfo>(info);
        }

        @Override
        public void logout() {
            setStatus(StatusCode.UNLOGIN);
        }
    }

    private static final class AuthObserver implements AuthServiceObserver {

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            if (register) {
                if (!STATUS_OBSERVERS.contains(observer)) {
                    STATUS_OBSERVERS.add(observer);
                }
            } else {
                STATUS_OBSERVERS.remove(observer);
            }
        }
    }

    private static final class Team implements TeamService {

        @Override
        public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
            return new Done<List<TeamMember>>(TeamStandIn.membersOf(teamId));
        }
    }

    private static final class Msg implements MsgService {

        @Override
        public int getTotalUnreadCount() {
            return 0;
        }
    }
}
