/*
 * Holds the backend's fixed endpoint strings. Each static method returns a literal URL and keeps
 * no state, so callers can fetch them in any order. Most paths follow the host with a double
 * slash, while the user, content, tour, eula and ticket status paths use a single slash, so two
 * strings only match character for character where they were written the same way. Templates carry
 * either a positional {} or named markers such as {tripID}. Callers must replace these before
 * sending a request, because no method here does any substitution.
 */
package co.zaldefen.app.bayaar.utilities;

public class ApiUrls {

    /**
     * Returns exactly the same literal as getInterestParentsAltUrl, so a change to one must be
     * mirrored in the other to keep their callers on the same endpoint.
     */
    public static String getInterestParentsUrl() {
        return "https://api.tripplanner.example//interest/parents/";
    }

    public static String getTripRateUrl() {
        return "https://api.tripplanner.example//trip/rate/";
    }

    public static String getInterestParentsAltUrl() {
        return "https://api.tripplanner.example//interest/parents/";
    }

    /**
     * The single {} sits between "request/" and the trailing slash, so replacing it with 42 yields
     * .../trip/public/request/42/.
     */
    public static String getPublicTripRequestUrl() {
        return "https://api.tripplanner.example//trip/public/request/{}/";
    }

    /**
     * Same literal as getUserInterestsAltUrl.
     */
    public static String getUserInterestsUrl() {
        return "https://api.tripplanner.example//interest/user_interests/";
    }

    /**
     * The placeholder comes before "/start" and there is no trailing slash, unlike getTripUrl;
     * replacing {} with 7 gives .../trip/7/start.
     */
    public static String getTripStartUrl() {
        return "https://api.tripplanner.example//trip/{}/start";
    }

    public static String getUserInterestsAltUrl() {
        return "https://api.tripplanner.example//interest/user_interests/";
    }

    /**
     * Same string as checklistItemUrl, with named placeholders {tripID} then {itemID}.
     */
    public static String checklistItemAltUrl() {
        return "https://api.tripplanner.example//trip/check_list/item/{tripID}/{itemID}/";
    }

    /**
     * Shared prefix of getFellowTravelerAvgRateUrl and getFellowTravelerCategoryUrl, which append
     * "avg/{}/" and "category/" to it.
     */
    public static String getFellowTravelerRateUrl(){
        return "https://api.tripplanner.example//trip/fellow_travelers/rate/";
    }

    /**
     * Returns the same template as getTripUrl, "trip/{}/" with one positional slot.
     */
    public static String getTripIdUrl() {
        return "https://api.tripplanner.example//trip/{}/";
    }

    public static String getPlaceTypesUrl() {
        return "https://api.tripplanner.example//trip/places/types/";
    }

    public static String getUiUrl() {
        return "https://api.tripplanner.example//ui/{}/";
    }

    public static String getTripCommentUrl() {
        return "https://api.tripplanner.example//trip/comment/";
    }

    /**
     * Has no trailing slash, unlike getCreateTripContentUrl and the other trip/content paths.
     */
    public static String getContentUpdateUrl() {
        return "https://api.tripplanner.example//trip/content/update";
    }

    public static String getCreateTripContentUrl() {
        return "https://api.tripplanner.example//trip/content/create/";
    }

    /**
     * Same string as getTripPlaceBaseUrl; getTripPlaceUrl extends this prefix with two named
     * markers.
     */
    public static String getTripPlaceCreateUrl() {
        return "https://api.tripplanner.example//trip/trip_place/";
    }

    /**
     * getPrivacyGroupsUrl, getPrivacyGroupsAltUrl and getPrivacyGroupsListUrl all return this one
     * string, while getPrivacyGroupUrl adds a {} segment for a single group.
     */
    public static String getPrivacyGroupsUrl() {
        return "https://api.tripplanner.example//privacy/groups/";
    }

    /**
     * Single slash after the host and no trailing slash, unlike most user paths here.
     */
    public static String getChangePasswordUrl() {
        return "https://api.tripplanner.example/user/change_password";
    }

    public static String getPrivacyGroupsAltUrl() {
        return "https://api.tripplanner.example//privacy/groups/";
    }

    public static String getUserTokenUrl() {
        return "https://api.tripplanner.example/user/token/";
    }

    public static String getPrivacyGroupUrl() {
        return "https://api.tripplanner.example//privacy/groups/{}/";
    }

    public static String getSelfUserUrl() {
        return "https://api.tripplanner.example/user/self/";
    }

    public static String getPrivacyGroupsListUrl() {
        return "https://api.tripplanner.example//privacy/groups/";
    }

    public static String getCoverImageUrl() {
        return "https://api.tripplanner.example/user/cover/";
    }

    public static String getGroupPolicyUrl() {
        return "https://api.tripplanner.example//privacy/group_policy/";
    }

    public static String getUserImageUrl() {
        return "https://api.tripplanner.example/user/image/";
    }

    /**
     * Prefix shared by the privacy group and group policy URLs.
     */
    public static String getPrivacyUrl() {
        return "https://api.tripplanner.example//privacy/";
    }

    public static String getForgetPasswordUrl() {
        return "https://api.tripplanner.example/user/forget_password";
    }

    /**
     * The {} follows content/, whereas getDefaultTripContentUrl puts its {} after
     * content/default/.
     */
    public static String getTripContentUrl() {
        return "https://api.tripplanner.example//trip/content/{}/";
    }

    public static String getSelfUserAltUrl() {
        return "https://api.tripplanner.example/user/self/";
    }

    public static String getTripFavoriteUrl() {
        return "https://api.tripplanner.example//trip/favorite/{}/";
    }

    /**
     * User base with a single slash; getLogoutUrl, getInviteUrl and getContactLookupUrl write
     * their user paths after a double slash instead.
     */
    public static String getUserBaseUrl() {
        return "https://api.tripplanner.example/user/";
    }

    /**
     * Markers appear as {tripID} then {placeID}; swapping the replacement values puts each in the
     * wrong segment.
     */
    public static String getTripPlaceUrl() {
        return "https://api.tripplanner.example//trip/trip_place/{tripID}/{placeID}/";
    }

    public static String getSelfStatsUrl() {
        return "https://api.tripplanner.example/user/stats/self/";
    }

    /**
     * No trailing slash, unlike getPlacesUrl.
     */
    public static String getPlaceSearchUrl() {
        return "https://api.tripplanner.example//trip/places/search";
    }

    /**
     * The {} sits before the trailing slash, after the "avg/" segment.
     */
    public static String getFellowTravelerAvgRateUrl(){
        return "https://api.tripplanner.example//trip/fellow_travelers/rate/avg/{}/";
    }

    public static String getTicketAttachUrl() {
        return "https://api.tripplanner.example//ticket/detail/attach/";
    }

    public static String getFellowTravelerCategoryUrl(){
        return "https://api.tripplanner.example//trip/fellow_travelers/rate/category/";
    }

    public static String getTicketEditUrl() {
        return "https://api.tripplanner.example//ticket/detail/edit/";
    }

    /**
     * Same literal as getVerifyAltUrl.
     */
    public static String getVerifyUrl() {
        return "https://api.tripplanner.example/user/verify/";
    }

    public static String getTicketCategoriesUrl() {
        return "https://api.tripplanner.example//ticket/category/list/";
    }

    public static String getLoginUrl() {
        return "https://api.tripplanner.example/user/login/";
    }

    public static String getTicketUrl() {
        return "https://api.tripplanner.example//ticket/get/";
    }

    public static String getLogoutUrl() {
        return "https://api.tripplanner.example//user/logout/";
    }

    public static String getOwnTicketsUrl() {
        return "https://api.tripplanner.example//ticket/listself/";
    }

    public static String getVerifyAltUrl() {
        return "https://api.tripplanner.example/user/verify/";
    }

    public static String getOpenTicketUrl() {
        return "https://api.tripplanner.example//ticket/open/";
    }

    public static String getRegisterUrl() {
        return "https://api.tripplanner.example/user/register/";
    }

    /**
     * Single slash and no trailing slash, unlike every other ticket path here.
     */
    public static String getTicketStatusListUrl() {
        return "https://api.tripplanner.example/ticket/status/list";
    }

    public static String getAndroidVersionUrl() {
        return "https://api.tripplanner.example//app/android_version/";
    }

    public static String getTourListUrl() {
        return "https://api.tripplanner.example/tour/list/";
    }

    /**
     * Appending a path that begins with a slash to this root gives the double-slash form most
     * methods here return.
     */
    public static String getBaseUrl() {
        return "https://api.tripplanner.example/";
    }

    /**
     * Same template as getTripRequestAltUrl.
     */
    public static String getTripRequestUrl() {
        return "https://api.tripplanner.example//trip/{}/request/";
    }

    public static String getTripFavoritesUrl() {
        return "https://api.tripplanner.example//trip/favorite/";
    }

    public static String getTripRequestAltUrl() {
        return "https://api.tripplanner.example//trip/{}/request/";
    }

    /**
     * Uses the WebSocket scheme and ends with "token=", so the token is appended straight after
     * it; this method does no encoding.
     */
    public static String getChatSocketUrl() {
        return "wss://api.tripplanner.example/ws/chat?token=";
    }

    public static String getPlaceServiceUrl() {
        return "https://api.tripplanner.example//services/place/";
    }

    /**
     * Same literal as getContentAltUrl.
     */
    public static String getContentUrl() {
        return "https://api.tripplanner.example/content/";
    }

    public static String getDirectionsUrl() {
        return "https://api.tripplanner.example//services/directions/";
    }

    public static String getContentAltUrl() {
        return "https://api.tripplanner.example/content/";
    }

    public static String getWeatherUrl() {
        return "https://api.tripplanner.example//services/weather/";
    }

    /**
     * getDocumentUrl, getDocumentAltUrl and getDocumentBaseUrl all return this one string.
     */
    public static String getDocumentUrl() {
        return "https://api.tripplanner.example//document/";
    }

    public static String getTripPlaceBaseUrl() {
        return "https://api.tripplanner.example//trip/trip_place/";
    }

    public static String getDocumentAltUrl() {
        return "https://api.tripplanner.example//document/";
    }

    public static String getCreateTripUrl() {
        return "https://api.tripplanner.example//trip/create_trip";
    }

    public static String getDocumentBaseUrl() {
        return "https://api.tripplanner.example//document/";
    }

    /**
     * Identical to getTripIdUrl.
     */
    public static String getTripUrl() {
        return "https://api.tripplanner.example//trip/{}/";
    }

    public static String getEulaUrl() {
        return "https://api.tripplanner.example/aggreements/eula/";
    }

    /**
     * Same string as checklistItemAltUrl, while getCreateChecklistItemUrl uses a positional {}
     * instead of named markers.
     */
    public static String checklistItemUrl() {
        return "https://api.tripplanner.example//trip/check_list/item/{tripID}/{itemID}/";
    }

    /**
     * No trailing slash after {}, unlike getFriendRequestsUrl which ends in "requests/".
     */
    public static String getFriendRequestUrl() {
        return "https://api.tripplanner.example//friendship/requests/{}";
    }

    /**
     * Uses the named marker {cid}, whereas tripCostListUrl and tripSettleUrl take a positional {}.
     */
    public static String tripCostUrl() {
        return "https://api.tripplanner.example//trip/cost/{cid}/";
    }

    public static String getFriendshipUrl() {
        return "https://api.tripplanner.example//friendship/";
    }

    /**
     * Named markers {tripID} then {memberID} with no trailing slash; getTripMembersUrl is the
     * positional form ending in "member/".
     */
    public static String getTripMemberUrl() {
        return "https://api.tripplanner.example//trip/{tripID}/member/{memberID}";
    }

    public static String getFriendshipAltUrl() {
        return "https://api.tripplanner.example//friendship/";
    }

    /**
     * No trailing slash, matching getTripStartUrl.
     */
    public static String getTripEndUrl() {
        return "https://api.tripplanner.example//trip/{}/end";
    }

    public static String getFriendRequestsUrl() {
        return "https://api.tripplanner.example//friendship/requests/";
    }

    public static String tripCostListUrl() {
        return "https://api.tripplanner.example//trip/cost/list/{}/";
    }

    public static String getFriendshipBaseUrl() {
        return "https://api.tripplanner.example//friendship/";
    }

    /**
     * Identical to getTripGpxUrl.
     */
    public static String getTripGpxTrackingUrl() {
        return "https://api.tripplanner.example//trip/{}/tracking/gpx";
    }

    public static String getInviteUrl() {
        return "https://api.tripplanner.example//user/invite/";
    }

    public static String tripSettleUrl() {
        return "https://api.tripplanner.example//trip/cost/settle/{}/";
    }

    public static String getContactLookupUrl() {
        return "https://api.tripplanner.example//user/contacts/lookup/";
    }

    /**
     * No trailing slash after the {}.
     */
    public static String getPlaceUrl() {
        return "https://api.tripplanner.example//trip/places/{}";
    }

    public static String getFriendSearchUrl() {
        return "https://api.tripplanner.example//friendship/search/";
    }

    public static String getPublicTripUrl() {
        return "https://api.tripplanner.example//trip/public/";
    }

    /**
     * Uses the "checklist" segment after the trip id, unlike the "check_list" paths used by the
     * item, template and types URLs.
     */
    public static String getTripChecklistUrl() {
        return "https://api.tripplanner.example//trip/{}/checklist/";
    }

    public static String getTripsUrl() {
        return "https://api.tripplanner.example//trip/";
    }

    public static String checklistTemplateUrl() {
        return "https://api.tripplanner.example//trip/check_list/template";
    }

    public static String getDefaultTripContentUrl() {
        return "https://api.tripplanner.example//trip/content/default/{}/";
    }

    public static String checklistTypesUrl() {
        return "https://api.tripplanner.example//trip/check_list/types";
    }

    public static String getTripsAltUrl() {
        return "https://api.tripplanner.example//trip/";
    }

    /**
     * Positional {} with no trailing slash, the same shape as getCountryUrl.
     */
    public static String getProvinceUrl() {
        return "https://api.tripplanner.example//app/province/{}";
    }

    public static String getCreateChecklistItemUrl() {
        return "https://api.tripplanner.example//trip/check_list/item/create/{}/";
    }

    public static String getTripCommentsUrl() {
        return "https://api.tripplanner.example//trip/{}/comment/";
    }

    public static String tripCostsUrl() {
        return "https://api.tripplanner.example//trip/cost/";
    }

    public static String getFavoriteListUrl() {
        return "https://api.tripplanner.example//trip/favorite/list/";
    }

    public static String memberCostUrl() {
        return "https://api.tripplanner.example//trip/member_cost/";
    }

    public static String getCountryUrl() {
        return "https://api.tripplanner.example//app/country/{}";
    }

    public static String getTripGpxUrl() {
        return "https://api.tripplanner.example//trip/{}/tracking/gpx";
    }

    public static String getTripContentSearchUrl() {
        return "https://api.tripplanner.example//trip/content/search/";
    }

    public static String getPlacesUrl() {
        return "https://api.tripplanner.example//trip/places/";
    }

    /**
     * No trailing slash, unlike getPlacesUrl and getTripsUrl.
     */
    public static String getTripTypesUrl() {
        return "https://api.tripplanner.example//trip/types";
    }

    public static String getTripMembersUrl() {
        return "https://api.tripplanner.example//trip/{}/member/";
    }
}
