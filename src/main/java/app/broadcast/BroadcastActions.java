/*
 * Gathers the action strings that tag app-wide broadcast Intents, one public static field per
 * event, such as losing network, an account change, a deleted trip or a newly created one.
 * Receivers compare an incoming Intent's action to these by equals, as LoginStatusReceiver does
 * with currentAccountChanged.
 */
package app.broadcast;

public class BroadcastActions {

    //没有网络
    public static String noNetwork = "com.example.travel.NO_NETWORK";
    //当前账号变更
    public static String currentAccountChanged = "com.example.travel.CURRENT_ACCOUNT_CHANGED";
    //刷新评论
    public static String refreshComment = "com.example.travel.REFRESH_COMMENT";
    //更新游记信息
    public static String updateDiarybean = "com.example.travel.UPDATE_DIARYBEAN";
    //更新行程信息
    public static String updateTravelbean = "com.example.travel.UPDATE_TRAVELBEAN";
    //删除行程
    public static String deleteTravelbean = "com.example.travel.DELETE_TRAVELBEAN";
    //微信登录
    public static String loginByWx = "com.example.travel.LOGIN_BY_WX";
    //微信登录失败
    public static String loginByWxFailed = "com.example.travel.LOGIN_BY_WX_FAILED";
    //关注/取消关注状态
    public static String followerStatus = "com.example.travel.FOLLOWER_STATUS";
    //新建行程成功
    public static String newTravelCreated = "com.example.travel.NEW_TRAVEL_CREATED";
    //绑定手机号
    public static String bindPhone= "com.example.travel.BIND_PHONE";
}
