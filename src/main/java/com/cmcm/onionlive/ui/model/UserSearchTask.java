/*
 * Searches users by keyword in the background and hands the result to the owning UserSearchModel's
 * listener. fetchUsers picks the query field, handleResponse turns the service users into User
 * objects, and deliverResult passes an error code with the list. The list is empty on every
 * failure.
 */
package com.cmcm.onionlive.ui.model;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUser;
import com.cmcm.ksy.net.KsyUserSearchResponse;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

class UserSearchTask extends BackgroundTask {
    private String keyword;

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((KsyUserSearchResponse) result);
    }

    @Override
    protected Object runTask() {
        return fetchUsers();
    }

    protected KsyUserSearchResponse fetchUsers() {
        UserInfoStore store = UserInfoStore.getInstance(owner.context);

        // determine whether input keyword is id or name
        String id = null;
        String nickname = null;
        // A keyword that parses as a long is sent as the id with a null nickname. Anything else is
        // sent as the nickname. "12345" and "-7" go as ids. "bob12", "99999999999999999999"
        // (beyond long range) and a null keyword all make parseLong throw, so they go as
        // nicknames.
        try {
            Long.parseLong(keyword);
            id = keyword;
        } catch (NumberFormatException e) {
            nickname = keyword;
        }
        return KsyLiveApi.searchUsers(store.getCmuid(), store.getToken(), nickname, id);
    }

    protected void handleResponse(KsyUserSearchResponse result) {
        List<User> users = new ArrayList<>();
        // The codes are -1 for no response, the service's own code for a failed response, and -2
        // for a successful response that has no user list.
        if (result == null) {
            deliverResult(-1, users);
            return;
        }
        if (!result.isSuccess()) {
            deliverResult(result.getError(), users);
            return;
        }
        List<KsyUser> ksyusers = result.getUsers();
        if (ksyusers == null) {
            deliverResult(-2, users);
            return;
        }
        for (KsyUser k : ksyusers) {
            users.add(toUser(k));
        }
        deliverResult(0, users);
    }

    private void deliverResult(int errNo, List<User> users) {
        if (owner.listener != null) {
            owner.listener.onUsersLoaded(errNo, users);
        }
    }


    private User toUser(KsyUser ksyUser) {
        User user = new User();
        user.id = ksyUser.getUserId();
        // Unlike in the room classes, a null nickname stays null here.
        user.name = ksyUser.getNickname();
        user.avatar = ksyUser.getAvatar();
        user.gender = ksyUser.getGender();
        user.accountId = ksyUser.getAccountId();
        return user;
    }

    final UserSearchModel owner;

    UserSearchTask(UserSearchModel model, String key) {
        owner = model;
        keyword = key;
    }
}
