/*
 * Finds a user by phone number and opens their profile. The constructor starts BaseTask, which
 * calls ContactManager.searchContact on a worker thread to get a user id. On the UI thread a
 * non-empty id is looked up first in UserProfileCache. A cache miss falls back to the IM SDK's
 * fetchUserProfile, whose callback stores the profile in the cache and shows it. An empty search
 * or an empty fetch shows the not-found alert.
 */
package com.mu.im.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsyncTaskUtils;
import com.mu.im.IMConfig;
import com.mu.im.activity.ContactProfileActivity;
import com.mu.im.custom.UserProfileCache;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手机号查询好友
 */
public class SearchContactTask extends AbsActionSupport {

    private ContactManager contactManager;
    private String phoneNumber;
    private UserProfileCache userProfileCache;

    public SearchContactTask(Context context, String phoneNumber){
        super(context);
        this.phoneNumber = phoneNumber;
        contactManager = BeanFactory.getBean(ContactManager.class);
        userProfileCache = BeanFactory.getBean(UserProfileCache.class);
        new BaseTask();
    }

    private class BaseTask extends AsyncTask<Void,Void,String>{

        public BaseTask(){
            AsyncTaskUtils.execute(this);
            showProgress("");
        }

        @Override
        protected String doInBackground(Void... params) {

            // Starting from "" means a failed request reaches onPostExecute as an empty string and
            // takes the not-found branch, as a null result from searchContact does.
            String result = "";
            try {
                //发送请求
                result = contactManager.searchContact(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if(!"".equals(result) && result!=null){
                sendProfile(result);
            }else{
                dismissProgress();
                showAlert(getString(R.string.str_no_found_contact));
            }

        }


        private void showResult(Friend friend){
            if(friend!=null){
                Intent intent = new Intent();
                intent.setClass(getContext(),ContactProfileActivity.class);
                intent.putExtra("friend",friend);
                intent.putExtra("messageType","FindOnServer");
                getContext().startActivity(intent);
            }
        }


        private void sendProfile(String userId){
            // A cache hit shows the profile at once without a network call.
            YWProfileInfo profileInfo = userProfileCache.getProfile(userId);
            if(profileInfo==null){
                searchUserProfileFromCloud(userId);
            }else{
                dismissProgress();
                Friend friend = getPerson(profileInfo);
                showResult(friend);
            }
        }

        private void searchUserProfileFromCloud(String userId){

            //去掉字符串中的空格
            userId = userId.replaceAll(" ", "");
            List<String> userIds = new ArrayList<String>();
            userIds.add(userId);
            YWIMKit imKit = IMConfig.getYwimKit();

            IWxCallback iWxCallback = new IWxCallback(){

                @Override
                public void onSuccess(Object... result) {

                    if (result != null) {
                        // The first callback argument is taken as the profile list; only its first
                        // entry is used, since a single id was requested.
                        List<YWProfileInfo> list = (List<YWProfileInfo>)result[0];
                        if (list != null && !list.isEmpty()) {
                            YWProfileInfo profileInfo = list.get(0);
                            dismissProgress();
                            //将获取到的用户信息存入本地
                            userProfileCache.isUpdate(profileInfo.userId, profileInfo);

                            //展示结果
                            showResult(getPerson(profileInfo));
                        }else{
                            dismissProgress();
                            showAlert(getString(R.string.str_no_found_contact));
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                    dismissProgress();
                    showAlert(getString(R.string.str_no_found_contact));
                }

                @Override
                public void onError(int code, String info) {
                    dismissProgress();
                    showAlert(getString(R.string.str_no_found_contact));
                }
            };

            //获取好友资料信息，回调结果在IWxCallback
            imKit.getContactService().fetchUserProfile(userIds, IMConfig.getAppKey(), iWxCallback);
        }


        private Friend getPerson(YWProfileInfo profileInfo){
            Friend friend = new Friend();
            // The phone number comes from the search input, not from the profile.
            friend.setPhoneNumber(phoneNumber);
            friend.setIcon(profileInfo.icon);
            friend.setNickName(profileInfo.nick);
            // The profile userId carries the two-character IM prefix, stripped as in
            // IMConfig.toUUID: "mu42" gives "42".
            friend.setFriendId(profileInfo.userId.substring(2));
            return friend;
        }
    }
}
