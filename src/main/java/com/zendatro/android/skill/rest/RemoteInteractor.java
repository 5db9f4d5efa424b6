/*
 * Builds and sends asynchronous REST requests through the shared service held in PV, with one
 * public method per server operation. Nearly every method follows the same path. It returns early
 * when no callback is given, then builds a string map that holds the optional PV.pName/PV.pNumber
 * pair plus any operation fields. It joins PV.tokenPrefix and PV.token into the token argument and
 * enqueues the Retrofit call with an Enqueue wrapper around the callback. Results therefore arrive
 * later through the callback, never as a return value. Every method reads PV's static state at
 * call time, so the token and the extra pair must already be set for a request to carry them.
 */
package com.zendatro.android.skill.rest;

import com.zendatro.android.skill.Classes.PV;
import com.zendatro.android.skill.entities.AboutUsEntity;
import com.zendatro.android.skill.entities.CallListEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.entities.CommentEntity;
import com.zendatro.android.skill.entities.CommentListEntity;
import com.zendatro.android.skill.entities.EducationListEntity;
import com.zendatro.android.skill.entities.GetTokenEntity;
import com.zendatro.android.skill.entities.HelpListEntity;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.InviteListEntity;
import com.zendatro.android.skill.entities.LocationEntity;
import com.zendatro.android.skill.entities.LoginEntity;
import com.zendatro.android.skill.entities.NotificationListEntity;
import com.zendatro.android.skill.entities.OnlineEntity;
import com.zendatro.android.skill.entities.OrderSkillEntity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.ReadFlagNotification;
import com.zendatro.android.skill.entities.RequestPayEntity;
import com.zendatro.android.skill.entities.ShakeEntity;
import com.zendatro.android.skill.entities.SkillListEntity;
import com.zendatro.android.skill.entities.UserDestinationListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.entities.UserSkillEntity;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Holds no fields of its own and reads everything from PV, so any two instances send identical
 * requests for the same arguments.
 */
public class RemoteInteractor<T> {

    /**
     * Sends only the token and, when configured, the PV.pName entry; no education-specific field
     * is added.
     */
    public void getEducation(IRemoteCallback<EducationListEntity> listener) {

        // A null callback ends the call here, with no request and no error, because the guard
        // returns false only in that case.
        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        // An empty PV.pName leaves the pair out; otherwise PV.pNumber is sent under the key
        // PV.pName, so this map holds zero or one entry. A null PV.pName would throw
        // NullPointerException at equals before any request.
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        // The token argument is plain string concatenation: a prefix "P " and token "t1" give "P
        // t1", and a null PV.token becomes the text "null" after the prefix.
        Call<EducationListEntity> response = PV.apiService.getEducation(PV.tokenPrefix + PV.token, params);
        // Retrofit's enqueue runs the request off the calling thread, so this method returns at
        // once and the outcome reaches the listener later through Enqueue. A Call can be executed
        // only once, so each method creates a new one.
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * No status value is sent, only the token and optional pair, so the request itself is the
     * whole message.
     */
    public void setOnline(IRemoteCallback<OnlineEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<OnlineEntity> response = PV.apiService.setOnline(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The overload taking a url below reaches a different service method, getSubCategory, rather
     * than another form of getCategory.
     */
    public void getCategories(IRemoteCallback<CategoryListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CategoryListEntity> response = PV.apiService.getCategory(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getCalls(IRemoteCallback<CallListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CallListEntity> response = PV.apiService.getCall(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Same as the no-url form, except the url sits between the token and the map, matching this
     * service overload's argument order.
     */
    public void getCalls(String url, IRemoteCallback<CallListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CallListEntity> response = PV.apiService.getCall(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Sends only the url: no token and no PV.pName pair reach the service on this request.
     */
    public void getMap(String url, IRemoteCallback<HomeItemEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        Call<HomeItemEntity> response = PV.apiService.getMap(url);
        response.enqueue(new Enqueue<>(listener));

    }


    /**
     * Takes no url, so the endpoint is fixed in the service; getUserDetail below returns the same
     * entity type for a url the caller supplies.
     */
    public void getUserProfile(IRemoteCallback<UserDetailEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDetailEntity> response;
        response = PV.apiService.getUserProfile(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getUserDetail(String url, IRemoteCallback<UserDetailEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDetailEntity> response;
        response = PV.apiService.getUserDetail(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Argument order here is url, token, map, while getUserDetail uses token, url, map. Both are
     * strings, so swapping them still compiles but sends each value in the other's place; each
     * call must follow its own service signature.
     */
    public void getCategories(String url, IRemoteCallback<CategoryListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CategoryListEntity> response;
        response = PV.apiService.getSubCategory(url, PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The search text takes the first slot, where getCategories puts its url. It is neither
     * trimmed nor checked, so an empty string is passed on as is.
     */
    public void searchCategories(String search, IRemoteCallback<CategoryListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CategoryListEntity> response;
        response = PV.apiService.searchCategory(search, PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Same shape as getCategories(String, ...): url first, then token, then the map.
     */
    public void getSkills(String url, IRemoteCallback<SkillListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<SkillListEntity> response;
        response = PV.apiService.getSkill(url, PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Search text is forwarded unchanged in the first argument, as in searchCategories.
     */
    public void searchSkills(String search, IRemoteCallback<SkillListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<SkillListEntity> response;
        response = PV.apiService.searchSkill(search, PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getAbout(IRemoteCallback<AboutUsEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<AboutUsEntity> response;
        response = PV.apiService.getAbout(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Fixed endpoint; the overload below adds invitedList between the token and the map.
     */
    public void getInviteList(IRemoteCallback<InviteListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<InviteListEntity> response;
        response = PV.apiService.getInviteList(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getInviteList(String invitedList, IRemoteCallback<InviteListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<InviteListEntity> response;
        response = PV.apiService.getInviteList(PV.tokenPrefix + PV.token, invitedList, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getHelp(IRemoteCallback<HelpListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<HelpListEntity> response;
        response = PV.apiService.getHelps(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Uses the separate service method getHelpsByUrl and puts the url before the token, unlike the
     * no-url getHelps.
     */
    public void getHelp(String url, IRemoteCallback<HelpListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<HelpListEntity> response;
        response = PV.apiService.getHelpsByUrl(url, PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getPhone(String url, IRemoteCallback<PhoneEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<PhoneEntity> response;
        response = PV.apiService.getPhone(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The parameter named comment is sent under the key description, and skillRate under rate.
     */
    public void addComment(String url, String skillRate, String comment, String
            title, IRemoteCallback<CommentEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);
        // These puts come after the optional pair, so if PV.pName equals rate, title or
        // description, the later put replaces PV.pNumber for that key.
        params.put("rate", skillRate);
        params.put("title", title);
        params.put("description", comment);

        Call<CommentEntity> response = PV.apiService.addComment(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getComments(String url, IRemoteCallback<CommentListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<CommentListEntity> response;
        response = PV.apiService.getCommentList(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The id is sent under products_id; with no url argument, the endpoint is fixed in the
     * service.
     */
    public void orderSkill(String skillId, IRemoteCallback<OrderSkillEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);
        params.put("products_id", skillId);

        Call<OrderSkillEntity> response = PV.apiService.orderSkill(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void requestPay(String url, IRemoteCallback<RequestPayEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);
        // Both values are fixed on every payment request; only the url and the optional pair
        // change between calls.
        params.put("call_back_url", "intent://skill.com");
        params.put("method", "b");

        Call<RequestPayEntity> response = PV.apiService.requestPay(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The endpoint is data.skill.url_add, so data and its skill must be non-null, or a
     * NullPointerException is thrown before any request. The reply is parsed into the same entity
     * type that was passed in.
     */
    public void addSkillUser(UserSkillEntity data, IRemoteCallback<UserSkillEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);
        // Concatenating with an empty string turns level into text whatever its type; a level of 3
        // is sent as "3".
        params.put("level", "" + data.level);

        Call<UserSkillEntity> response = PV.apiService.addSkillUser(PV.tokenPrefix + PV.token, data.skill.url_add, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * nextUri is passed through untouched; the no-argument overload below calls the service form
     * that has no uri slot.
     */
    public void getNotification(String nextUri, IRemoteCallback<NotificationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<NotificationListEntity> response;
        response = PV.apiService.getNotification(PV.tokenPrefix + PV.token, nextUri, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getNotification(IRemoteCallback<NotificationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<NotificationListEntity> response;
        response = PV.apiService.getNotification(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Sends the position as a JSON body rather than a form map, and the PV.pName pair is not
     * included. Latitude 35.7 and longitude 51.4 give the body
     * {"point":{"latitude":35.7,"longitude":51.4}}.
     */
    public void updateLocation(double latitude, double longitutde, IRemoteCallback<LocationEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        JSONObject mainJson = new JSONObject();
        JSONObject point = new JSONObject();
        // JSONObject.put rejects NaN and infinite doubles with JSONException. The catch only
        // prints the trace, so the body is still built and sent with whatever was stored before
        // the failure, which can be just {}.
        try {
            point.put("latitude", latitude);
            point.put("longitude", longitutde);
            mainJson.put("point", point);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a charset in the media type, OkHttp encodes the string as UTF-8 before sending.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mainJson.toString());

        Call<LocationEntity> response;
        response = PV.apiService.updateLocation(PV.tokenPrefix + PV.token, body);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * No notification id is sent, so the request carries only the token and the optional pair.
     */
    public void readNotification(IRemoteCallback<ReadFlagNotification> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<ReadFlagNotification> response;
        response = PV.apiService.readNotification(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }


    /**
     * Removes by url rather than by entity, unlike addSkillUser, yet is parsed into the same
     * UserSkillEntity type.
     */
    public void removeSkillUser(String url, IRemoteCallback<UserSkillEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserSkillEntity> response = PV.apiService.removeSkillUser(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * A multipart upload: the file part travels beside a map whose values are RequestBody, and
     * updateAvatar is the target url.
     */
    public void updateAvatar(String updateAvatar, MultipartBody.Part filePart, IRemoteCallback<UserDetailEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, RequestBody> params = new HashMap<>();
        // Multipart fields must be request bodies, so PV.pNumber is wrapped as a text/plain part
        // instead of a bare string.
        if (!PV.pName.equals(""))
            params.put(PV.pName, RequestBody.create(MediaType.parse("text/plain"), PV.pNumber));

        Call<UserDetailEntity> response = PV.apiService.updateAvatar(PV.tokenPrefix + PV.token, updateAvatar, filePart, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getBookmark(String url, IRemoteCallback<UserDestinationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDestinationListEntity> response;
        response = PV.apiService.getBookmark(PV.tokenPrefix + PV.token, url, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getBookmark(IRemoteCallback<UserDestinationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDestinationListEntity> response;
        response = PV.apiService.getBookmark(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    public void getLastReview(IRemoteCallback<UserDestinationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDestinationListEntity> response;
        response = PV.apiService.getLastReview(PV.tokenPrefix + PV.token, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * The user argument fills the slot between token and map, where other overloads here put a
     * url.
     */
    public void getLastReview(String user, IRemoteCallback<UserDestinationListEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDestinationListEntity> response;
        response = PV.apiService.getLastReview(PV.tokenPrefix + PV.token, user, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Carries no add-or-remove flag, only the user argument, token and optional pair; the reply is
     * parsed as a UserDetailEntity.
     */
    public void addRemoveBookmark(String user, IRemoteCallback<UserDetailEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<UserDetailEntity> response = PV.apiService.addRemoveBookmark(PV.tokenPrefix + PV.token, user, params);
        response.enqueue(new Enqueue<>(listener));

    }


    /**
     * Uses the generic CallUrl with only the url and token. With no map, the PV.pName pair is
     * never sent, and shake below issues the identical request.
     */
    public void tapBanner(String url, IRemoteCallback<ShakeEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        Call<ShakeEntity> response = PV.apiService.CallUrl(url, PV.tokenPrefix + PV.token);
        response.enqueue(new Enqueue<>(listener));

    }

    public void shake(String url, IRemoteCallback<ShakeEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        Call<ShakeEntity> response = PV.apiService.CallUrl(url, PV.tokenPrefix + PV.token);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Passes no token argument; the request is identified by the phone number under username plus
     * PV.versionNumber and the device fields.
     */
    public void loginUser(String phoneNumber, String deviceId, String version, String model, IRemoteCallback<LoginEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("username", phoneNumber);
        params.put("version_number", PV.versionNumber);
        params.put("device_id", deviceId);
        params.put("os_version", version);
        params.put("device_model", model);
        // Here the optional pair is put last, so if PV.pName matches one of the fixed keys above,
        // it overwrites that field. This is the reverse of addComment, where the fixed keys win.
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);
        Call<LoginEntity> response = PV.apiService.loginUser(params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * password comes before userName in the signature, and both are strings, so arguments passed
     * in the wrong order compile without complaint and send swapped credentials.
     */
    public void getToken(String password, String userName, String deviceId, String version, String model, IRemoteCallback<GetTokenEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        params.put("version_number", PV.versionNumber);
        params.put("device_id", deviceId);
        params.put("os_version", version);
        params.put("device_model", model);
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<GetTokenEntity> response = PV.apiService.getToken(params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Sends only the fields the caller supplies. A null argument leaves its key out of the request
     * entirely, while an empty string is still sent as an empty value.
     */
    public void updateProfile(String firstName, String lastName, String birthDay, String cc, String
            email, String sex, String deg, String major, String university, String bio,
                              String website, String address, String lat, String lon, String
                                      landlinePhone, String inviteCode, IRemoteCallback<UserDetailEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (firstName != null)
            params.put("first_name", firstName);
        if (lastName != null)
            params.put("last_name", lastName);
        if (birthDay != null)
            params.put("birthdate", birthDay);
        if (cc != null)
            params.put("cc", cc);
        if (email != null)
            params.put("email", email);
        if (sex != null)
            params.put("sex", sex);
        if (deg != null)
            params.put("deg", deg);
        if (major != null)
            params.put("major", major);
        if (university != null)
            params.put("university", university);
        // bio is sent as biography and inviteCode as invited_by; birthDay goes as birthdate and
        // landlinePhone as landline_phone.
        if (bio != null)
            params.put("biography", bio);
        if (website != null)
            params.put("website", website);
        if (address != null)
            params.put("address", address);
        if (lat != null)
            params.put("latitude", lat);
        if (lon != null)
            params.put("longitude", lon);
        if (landlinePhone != null)
            params.put("landline_phone", landlinePhone);
        if (inviteCode != null)
            params.put("invited_by", inviteCode);
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        // The endpoint is read through PV.home.data.user.url_update. PV.home and each link in that
        // chain must be non-null here, or a NullPointerException is thrown after the map is built
        // and before any request.
        Call<UserDetailEntity> response = PV.apiService.updateProfile(PV.tokenPrefix + PV.token, PV.home.data.user.url_update, params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Unlike the other token-bearing methods, the raw PV.token goes inside the form map under
     * token, with no PV.tokenPrefix and no separate token argument.
     */
    public void verifyToken(String deviceId, String version, String model, IRemoteCallback<GetTokenEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", PV.token);
        params.put("version_number", PV.versionNumber);
        params.put("device_id", deviceId);
        params.put("os_version", version);
        params.put("device_model", model);
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<GetTokenEntity> response = PV.apiService.verifyToken(params);
        response.enqueue(new Enqueue<>(listener));

    }

    /**
     * Same pattern as the other fixed-endpoint reads; the variable name differs but the flow does
     * not.
     */
    public void getHome(IRemoteCallback<HomeDataEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        Call<HomeDataEntity> homeDataEntityCall = PV.apiService.getHome(PV.tokenPrefix + PV.token, params);
        homeDataEntityCall.enqueue(new Enqueue<>(listener));

    }

    /**
     * Filters travel in a JSON body and the optional pair in the map. nextPage is passed first to
     * the service, and no token is sent.
     */
    public void getUserSummery(String cityId, String skillId, String zoneId, String rateId,
                               String lat, String lon, String live, String nextPage,
                                IRemoteCallback<HomeItemEntity> listener) {

        if (!isNetworkAvailable(listener)) return;

        HashMap<String, String> params = new HashMap<>();
        if (!PV.pName.equals(""))
            params.put(PV.pName, PV.pNumber);

        // Each non-null filter is parsed into a typed value. city, skill, distance and rate_avg
        // become integers, latitude and longitude become doubles, and is_online stays a string.
        // For cityId "12", lat "35.7" and the rest null, the body is {"city":12,"latitude":35.7}.
        JSONObject mainJson = new JSONObject();
        try {
            // Integer.parseInt and Double.parseDouble throw NumberFormatException on text such as
            // "" or "abc". That is not a JSONException, so it escapes this method and no request
            // is made.
            if (cityId != null)
                mainJson.put("city", Integer.parseInt(cityId));
            if (skillId != null)
                mainJson.put("skill", Integer.parseInt(skillId));
            if (zoneId != null)
                mainJson.put("distance", Integer.parseInt(zoneId));
            if (rateId != null)
                mainJson.put("rate_avg", Integer.parseInt(rateId));
            if (lat != null)
                mainJson.put("latitude", Double.parseDouble(lat));
            if (lon != null)
                mainJson.put("longitude", Double.parseDouble(lon));
            if (live != null)
                mainJson.put("is_online", live);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When every filter is null, the body is {} and the request still goes out with no
        // filters.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mainJson.toString());

        Call<HomeItemEntity> homeItemEntityCall = PV.apiService.getUserSummery(nextPage, params, body);
        homeItemEntityCall.enqueue(new Enqueue<>(listener));

    }


    // Only checks that a callback was supplied; connectivity is not tested.
    private boolean isNetworkAvailable(IRemoteCallback listener) {
        // Every public method above returns early when this is false, so a null listener is the
        // only input that stops a request. The raw parameter type accepts callbacks of any entity
        // type.
        return listener != null;
    }

}
