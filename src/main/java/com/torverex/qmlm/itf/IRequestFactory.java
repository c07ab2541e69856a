/*
 * Declares the contracts for the app's server calls as nested interfaces grouped by area: login,
 * users, feeds, comments, unions, dues, activities, group buying, orders, messages and services.
 * Most methods take their request parameters as a HashMap of string keys to string values, plus an
 * OnLoadDataFinished listener. Every method returns void, so its outcome reaches the caller only
 * through that listener's onSucces or onError. The listener's type argument fixes what a
 * successful call hands over: a parsed response model, a plain String, an Integer or an untyped
 * Object. The map keys each call needs are not fixed by these signatures.
 */
package com.torverex.qmlm.itf;

import com.torverex.qmlm.model.AllserviceResponse;
import com.torverex.qmlm.model.CreateMemOrderResponse;
import com.torverex.qmlm.model.CreateOrderResponse;
import com.torverex.qmlm.model.DuesListResponse;
import com.torverex.qmlm.model.ExtensionInfoResponse;
import com.torverex.qmlm.model.GetServiceListNewResponse;
import com.torverex.qmlm.model.GetServiceListResponse;
import com.torverex.qmlm.model.GroupBuyResponse;
import com.torverex.qmlm.model.LeagueListResponse;
import com.torverex.qmlm.model.MemBerPayDetailResponse;
import com.torverex.qmlm.model.MsgRecvListResponse;
import com.torverex.qmlm.model.MyMemberListResponse;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.OrderDetailResponse;
import com.torverex.qmlm.model.OrderListResponse;
import com.torverex.qmlm.model.ReMinderResponse;
import com.torverex.qmlm.model.SelfInfoEntityResponse;
import com.torverex.qmlm.model.SignStatusEntity;
import com.torverex.qmlm.model.StudentIdentifyResponse;
import com.torverex.qmlm.model.UserAllianceResponse;
import com.torverex.qmlm.model.UserIdCardResponse;
import com.torverex.qmlm.response.ActivitiesListResponse;
import com.torverex.qmlm.response.ActivitiesResponse;
import com.torverex.qmlm.response.BannerResponse;
import com.torverex.qmlm.response.CheckUpdataResponse;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.FeedResponse;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.GetFeedLeagueResponse;
import com.torverex.qmlm.response.GetFeedListByTopicResponse;
import com.torverex.qmlm.response.LeagueInfoResponse;
import com.torverex.qmlm.response.LikeListResponse;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.response.MsgResponse;
import com.torverex.qmlm.response.PublishFeedResponse;
import com.torverex.qmlm.response.PushMsgStatusResponse;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.response.SearchTopicResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.response.SuggestFeedListResponse;
import com.torverex.qmlm.response.TagListResponse;
import com.torverex.qmlm.response.UnionListResponse;
import com.torverex.qmlm.response.UnionResponse;
import com.torverex.qmlm.response.UnreadMsgResponse;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.response.UserListOfUnionResponse;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.response.WeChatUserResponse;

import java.util.HashMap;

/**
 * Serves only as a holder for the nested interfaces and has no fields or methods of its own.
 * Member interfaces are implicitly static, so callers name them as IRequestFactory.LoginModelItf
 * and so on without ever creating an instance.
 */
public class IRequestFactory {
    /**
     * login takes the account and password as separate strings plus an int type, while the other
     * three send everything in the map. wxLogin is the only one whose success yields a
     * WeChatUserResponse instead of a RegisterResponse.
     */
    public interface LoginModelItf {
        void login(String account, String pwd , int type , OnLoadDataFinished<RegisterResponse> listener);
        void wxLogin(HashMap<String,String> map , OnLoadDataFinished<WeChatUserResponse> listener);
        void amihuiAuthLogin(HashMap<String,String> map, OnLoadDataFinished<RegisterResponse> listener);
        void amihuiPwdLogin(HashMap<String,String> map, OnLoadDataFinished<RegisterResponse> listener);
    }

    /**
     * Shares the RegisterResponse result type with the login calls, so the same success handling
     * applies.
     */
    public interface FindPwdItf {
        void findPwd(HashMap<String,String> map, OnLoadDataFinished<RegisterResponse> listener);
    }

    /**
     * Passes its four fields as separate strings rather than a map. The Object listener gives
     * success no specific response type.
     */
    public interface RegisterItf {
        void register(String account, String pwd, String inviter, String code, OnLoadDataFinished<Object> listener);
    }

    /**
     * Sends the phone number alone, and success again arrives as an untyped Object.
     */
    public interface GetAuthCodeItf {
        void getSms(String phone, OnLoadDataFinished<Object> listener);
    }

    /**
     * Unlike the map-based calls, the user id and token are explicit arguments beside the content.
     */
    public interface SubmitAdviseItf{
        void submitAdvises(String uid, String token,String content,OnLoadDataFinished<Object> listener);
    }

    /**
     * The two getImgUploadToken overloads differ only by an extra id string, and both deliver an
     * UpLoadTokenResponse. upImpToQiniu takes raw bytes, a key and the token as a plain String, so
     * a caller holding an UpLoadTokenResponse must extract the string itself. Its success value is
     * an Integer.
     */
    public interface GetImgUpLoadTokenItf{
        void getImgUploadToken(OnLoadDataFinished<UpLoadTokenResponse> listener);
        void getImgUploadToken(String id , OnLoadDataFinished<UpLoadTokenResponse> listener);
        void upImpToQiniu(byte[] b ,String key, String token , OnLoadDataFinished<Integer> listener);
    }

    /**
     * getCityInfo hands back the raw String result, while checkUpdata delivers a parsed
     * CheckUpdataResponse.
     */
    public interface CommonItf{
        void getCityInfo(HashMap<String,String> map, OnLoadDataFinished<String> listener);
        void checkUpdata(HashMap<String,String> map, OnLoadDataFinished<CheckUpdataResponse> listener);
    }

    /**
     * getPhoneUser, getFansData, findUserByName, getUserFollowed and getSearchFollowed all share
     * UserListResponse, so one list handler fits any of them. The bind, unbind, phone, password
     * and real-name calls report only a String. setUserIdCard is the exception, delivering a
     * UserIdCardResponse, and editUserInfo gives an untyped Object.
     */
    public interface UserItf{
        void getUserInfo(HashMap<String,String> map,OnLoadDataFinished<UserResponse> listener);
        void getPhoneUser(HashMap<String,String> map,OnLoadDataFinished<UserListResponse> listener);
        void getFansData(HashMap<String,String> map ,OnLoadDataFinished<UserListResponse> listener);
        /**
         * The only call here whose success type is FollowResponse.
         */
        void userFollow(HashMap<String,String> map ,OnLoadDataFinished<FollowResponse> listener);
        void findUserByName(HashMap<String,String> map ,OnLoadDataFinished<UserListResponse> listener);
        void editUserInfo(HashMap<String,String> map ,OnLoadDataFinished<Object> listener);
        void getLikeUser(HashMap<String,String> map,OnLoadDataFinished<LikeListResponse> listener);
        void getUserFollowed(HashMap<String,String> map,OnLoadDataFinished<UserListResponse> listener);
        void getSearchFollowed(HashMap<String,String> map,OnLoadDataFinished<UserListResponse> listener);
        void getAllTag(HashMap<String,String> map ,OnLoadDataFinished<TagListResponse> listener);

        void feedBack(HashMap<String,String> map ,OnLoadDataFinished<String> listener);


        void bindWx(HashMap<String,String> map ,OnLoadDataFinished<String> listener);
        void bindPhone(HashMap<String,String> map ,OnLoadDataFinished<String> listener);
        void unBindWx(HashMap<String,String> map ,OnLoadDataFinished<String> listener);

        void bindSina(HashMap<String,String> map , OnLoadDataFinished<String> listener);
        void unbindSina(HashMap<String,String> map , OnLoadDataFinished<String> listener);
        void changePhone(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void checkSms(HashMap<String,String> map,OnLoadDataFinished<String> listener);

        void setUserPwd(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void setUserIdCard(HashMap<String,String> map,OnLoadDataFinished<UserIdCardResponse> listener);
        void setUserRealName(HashMap<String,String> map,OnLoadDataFinished<String> listener);

    }

    /**
     * Five listing methods (getFeed, getAllFeed, getActivitiesFeed, getFeedForUser and
     * getFeedForOrg) yield FeedListResponse. The topic, league and suggested listings each have
     * their own response type, so results from the two groups are not interchangeable.
     */
    public interface FeedItf{
        void getFeed(HashMap<String,String> map,OnLoadDataFinished<FeedListResponse> listener);
        void getAllFeed(HashMap<String,String> map,OnLoadDataFinished<FeedListResponse> listener);
        /**
         * Delivers a PublishFeedResponse rather than the bare String that setFeedTop, setEssence
         * and delFeed report.
         */
        void creatFeed(HashMap<String,String> map,OnLoadDataFinished<PublishFeedResponse> listener);
        void getFeedDetail(HashMap<String,String> map,OnLoadDataFinished<FeedResponse> listener);
        void getActivitiesFeed(HashMap<String,String> map,OnLoadDataFinished<FeedListResponse> listener);
        void getFeedForUser(HashMap<String,String> map,OnLoadDataFinished<FeedListResponse> listener);
        void getFeedForOrg(HashMap<String,String> map,OnLoadDataFinished<FeedListResponse> listener);
        void setFeedTop(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void setEssence(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void delFeed(HashMap<String,String> map,OnLoadDataFinished<String> listener);//删除动态

        void getFeedByTopic(HashMap<String,String> map ,OnLoadDataFinished<GetFeedListByTopicResponse> listener);
        void getLeagueFeed(HashMap<String,String> map, OnLoadDataFinished<GetFeedLeagueResponse> listener);
        void addFeedExtenInfo(HashMap<String,String> map, OnLoadDataFinished<ExtensionInfoResponse> listener);
        void getSuggestFeed(HashMap<String,String> map,OnLoadDataFinished<SuggestFeedListResponse> listener);
        void searchTopic(HashMap<String,String> map, OnLoadDataFinished<SearchTopicResponse> listener);
    }

    /**
     * Creating a comment yields a CommentResponse, deleting one only a String, and toLike a
     * LikeResonse.
     */
    public interface CommentItf{
        void creatComment(HashMap<String,String> map,OnLoadDataFinished<CommentResponse> listener);
        void deleteComment(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        <T> void getComment(HashMap<String,String> map,OnLoadDataFinished<T> listener);
        void toLike(HashMap<String,String> map,OnLoadDataFinished<LikeResonse> listener);
    }

    /**
     * getOwnUnion, getMyJoinUnion, getAllListUnion, serchUnion and getSuggestUnion share
     * UnionListResponse. getSelfInfo and getAllianMembersInfo both deliver SelfInfoEntityResponse.
     * Most create, join, edit, admin and form calls report only a String, with userjoinAlliance
     * returning a UserAllianceResponse.
     */
    public interface UnionItf{
        void creatUnion(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void getOwnUnion(HashMap<String,String> map,OnLoadDataFinished<UnionListResponse> listener);
        void getMyJoinUnion(HashMap<String,String> map,OnLoadDataFinished<UnionListResponse> listener);
        void getUnionDetail(HashMap<String,String> map,OnLoadDataFinished<UnionResponse> listener);
        void getAllListUnion(HashMap<String,String> map,OnLoadDataFinished<UnionListResponse> listener);
        void serchUnion(HashMap<String,String> map,OnLoadDataFinished<UnionListResponse> listener);
        void joinUnion(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void setMyjoinAllianceIndex(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void userjoinAlliance(HashMap<String,String> map,OnLoadDataFinished<UserAllianceResponse> listener);
        void removeUserOfUnion(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        /**
         * Shares UserListOfUnionResponse with searchAllianceUser, so one member-list handler
         * serves both.
         */
        void getUnionMembers(HashMap<String,String> map,OnLoadDataFinished<UserListOfUnionResponse> listener);
        void editUnoin(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void getSuggestUnion(HashMap<String,String> map,OnLoadDataFinished<UnionListResponse> listener);
        void setUnionAdmin(HashMap<String,String> map ,OnLoadDataFinished<String> listener);
        void getUnionBanner(HashMap<String,String> map ,OnLoadDataFinished<BannerResponse> listener);

        void checkForMsg(HashMap<String,String> map ,OnLoadDataFinished<String> listener);
        void fastJoinUnion(HashMap<String,String> map ,OnLoadDataFinished<String> listener);
        void getSelfInfo(HashMap<String,String> map,OnLoadDataFinished<SelfInfoEntityResponse> lisitener);

        void getAllianMembersInfo(HashMap<String, String> map, OnLoadDataFinished<SelfInfoEntityResponse> listener);
        void updateForm(HashMap<String,String> map ,OnLoadDataFinished<String> litener);
        void formApply(HashMap<String,String> map ,OnLoadDataFinished<String> litener);



        void searchAllianceUser(HashMap<String,String> map ,OnLoadDataFinished<UserListOfUnionResponse> listener);
    }

    /**
     * studentIdentify and userPicIdentify both yield StudentIdentifyResponse, and reminderSetting
     * yields ReMinderResponse. Each method ending in Action reports only a String.
     */
    public interface DuesItf{
        void studentIdentify(HashMap<String,String> map,OnLoadDataFinished<StudentIdentifyResponse> listener);
        void studentIdentifyAction(HashMap<String,String> map,OnLoadDataFinished<String> listener);

        void userPicIdentify(HashMap<String,String> map,OnLoadDataFinished<StudentIdentifyResponse> listener);
        void userPicIdentifyAction(HashMap<String,String> map,OnLoadDataFinished<String> listener);

        /**
         * Returns DuesListResponse, a different type from the MyMemberListResponse that
         * getMyMemberList delivers.
         */
        void getAllianceMemberList(HashMap<String,String> map ,  OnLoadDataFinished<DuesListResponse> listener);

        void getMyMemberList(HashMap<String,String> map , OnLoadDataFinished<MyMemberListResponse> listener);

        void myMemberPayDetail(HashMap<String,String> map,OnLoadDataFinished<MemBerPayDetailResponse> listener);

        void reminderSetting(HashMap<String,String> map, OnLoadDataFinished<ReMinderResponse> listener);
        void reminderSettingAction(HashMap<String,String> map,OnLoadDataFinished<String> listener);
    }

    /**
     * setSignInStatus delivers a CommentResponse, the same type CommentItf.creatComment uses, and
     * isAllowedSignUp yields a SignStatusEntity model. The sign, publish, update and notify-status
     * calls report a String.
     */
    public interface ActivitiesItf{
        void getActivitiesList(HashMap<String,String> map,OnLoadDataFinished<ActivitiesListResponse> listener);
        void getActivitiesDetail(HashMap<String,String> map,OnLoadDataFinished<ActivitiesResponse> listener);
        void getSignList(HashMap<String,String> map,OnLoadDataFinished<SignListResponse> listener);
        void setSignInStatus(HashMap<String,String> map,OnLoadDataFinished<CommentResponse> listener);
        void signActivity(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void getLeagueList(HashMap<String, String> map, OnLoadDataFinished<LeagueListResponse> listener);
        void publishActivities(HashMap<String, String> map, OnLoadDataFinished<String> listener);
        void updateActivities(HashMap<String, String> map, OnLoadDataFinished<String> listener);
        void isAllowedSignUp(HashMap<String, String> map, OnLoadDataFinished<SignStatusEntity> listener);
        void checkNotifyStatus(HashMap<String, String> map, OnLoadDataFinished<String> listener);
    }

    /**
     * getGroupSignList and searchSignUser share SignListResponse with ActivitiesItf.getSignList,
     * so one sign-list handler fits all three.
     */
    public interface BuyingItf{
        void getGroupBuyInfo(HashMap<String, String> map, OnLoadDataFinished<GroupBuyResponse> listener);
        void getGroupSignList(HashMap<String, String> map, OnLoadDataFinished<SignListResponse> listener);
        void publicshBuying(HashMap<String, String> map, OnLoadDataFinished<String> listener);
        void searchSignUser(HashMap<String, String> map, OnLoadDataFinished<SignListResponse> listener);

    }

    /**
     * createOrder and createOrderTemp both deliver CreateOrderResponse, while createMemberOrder
     * has its own CreateMemOrderResponse. getNotifyUrl, getMemNotifyUrl and
     * getNewActivityPayNotifyUrl all share NotifyUrlResponse.
     */
    public interface OrderItf{
        void orderDetail(HashMap<String,String> map , OnLoadDataFinished<OrderDetailResponse> listener);
        void cancelOrder(HashMap<String,String> map, OnLoadDataFinished<String> listener);
        void createOrder(HashMap<String,String> map, OnLoadDataFinished<CreateOrderResponse> listener);
        void createOrderTemp(HashMap<String,String> map, OnLoadDataFinished<CreateOrderResponse> listener);
        void getNotifyUrl(HashMap<String,String> map, OnLoadDataFinished<NotifyUrlResponse> listener);
        void getMemNotifyUrl(HashMap<String,String> map, OnLoadDataFinished<NotifyUrlResponse> listener);
        void createMemberOrder(HashMap<String,String> map, OnLoadDataFinished<CreateMemOrderResponse> listener);
        void getOrderList(HashMap<String,String> map, OnLoadDataFinished<OrderListResponse> listener);

        /**
         * These four reuse the result types of the plain order calls: OrderListResponse,
         * NotifyUrlResponse, OrderDetailResponse and String.
         */
        void getOrderListForNewActivity(HashMap<String,String> map, OnLoadDataFinished<OrderListResponse> listener);
        void getNewActivityPayNotifyUrl(HashMap<String,String> map, OnLoadDataFinished<NotifyUrlResponse> listener);
        void getNewActivityOrderDetail(HashMap<String,String> map , OnLoadDataFinished<OrderDetailResponse> listener);
        void cancelOrderForNewActivity(HashMap<String,String> map, OnLoadDataFinished<String> listener);

    }

    /**
     * Each read call has its own model (MsgResponse, PushMsgStatusResponse, MsgRecvListResponse,
     * UnreadMsgResponse). isPush, batchUpdataMSg and deleteMessage report only a String.
     */
    public interface MsgItf{
        void getMsgOne(HashMap<String,String> map,OnLoadDataFinished<MsgResponse> listener);
        void getMsgStatus(HashMap<String,String> map,OnLoadDataFinished<PushMsgStatusResponse> listener);
        void isPush(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void recvList(HashMap<String,String> map,OnLoadDataFinished<MsgRecvListResponse> listener);
        void getMsgUnreadNum(HashMap<String, String> map, OnLoadDataFinished<UnreadMsgResponse> listener);
        void batchUpdataMSg(HashMap<String,String> map,OnLoadDataFinished<String> listener);
        void deleteMessage(HashMap<String,String> map,OnLoadDataFinished<String> listener);
    }

    /**
     * getAllService and getAllServiceNew share AllserviceResponse, while getServiceList and
     * getServiceListNew each deliver their own response type.
     */
    public interface ServiceItf{
        void getServiceList(HashMap<String,String> map,OnLoadDataFinished<GetServiceListResponse> listener);
        void getLeagueInfo(HashMap<String, String> map, OnLoadDataFinished<LeagueInfoResponse> listener);
        void getAllService(HashMap<String,String> map,OnLoadDataFinished<AllserviceResponse> listener);

        void checkUserInfo(HashMap<String, String> map, OnLoadDataFinished<String> listener);
        void getAllServiceNew(HashMap<String, String> map, OnLoadDataFinished<AllserviceResponse> listener);
        void getServiceListNew(HashMap<String, String> map, OnLoadDataFinished<GetServiceListNewResponse> listener);
    }
}
