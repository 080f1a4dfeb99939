/*
 * Exposes device, store, mail, dialog and share helpers to a Unity game through one process-wide
 * instance, forwarding nearly every call to the SystemFunction singleton. Each forwarding method
 * checks that SystemFunction has an instance first; if not, it does nothing or returns a fixed
 * default. The "more games" screen goes to MoreGames instead. Share results come back through
 * handleActivityResult, which needs the listener and game object name to have been set beforehand.
 */
package com.common.android;

import android.content.Context;
import android.content.Intent;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.system.SystemFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInterfaceManager{
	
	private static final String SDK_VERSION = "internal_sdk-android-lib-v1.0.3";
	
	private static final String Tag = "UnityInternalManager";
	private Context context;
	
	/**
	 * Created lazily by getInstance; later calls return this same object and ignore the context
	 * they pass.
	 */
	private static InternalInterfaceManager instance = null;
	
	private InternalUnityMsgListener internalUnityMsgListener = null;
	
	/**
	 * Target of messages sent back to Unity; if null, handleActivityResult sends nothing.
	 */
	private String gameObjectName = null;
	
	/**
	 * Channel used by handleActivityResult to report a finished share; must be set together with
	 * gameObjectName.
	 */
	private UnityMessageListener unityMessageListener = null;
	
	private InternalInterfaceManager(Context context){
		
		this.context = context;
	}

	public static InternalInterfaceManager getInstance(Context cx) {
	    if (instance == null) {
	        instance = new InternalInterfaceManager(cx);
        }
        return instance; 
    }
	
	public UnityMessageListener getUnityMessageListener(){
		
		return this.unityMessageListener;
	}
	
	public void setUnityMessageListener(UnityMessageListener unityMessageListener){
		
		this.unityMessageListener = unityMessageListener;
	}
	
	public void setGameObjectName(String name)
	{
		this.gameObjectName = name;
	}
	
	public String getGameObjectName(){
		
		return this.gameObjectName;
	}
	
	public void doNewsBlast()
	{
		// Same guard as in the other wrappers: without a SystemFunction instance the request is
		// silently dropped.
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().newsBlast();
		}

	}
	
	public void rateUs()
	{
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().rateUs();
		}

	}
	
	public void dissmissRateUs()
	{
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().dismissRateUs();
		}

	}
	
	public boolean isRated()
	{
		// Stays false when SystemFunction has no instance, so callers cannot tell "not rated" from
		// "unavailable".
		boolean result = false;

		if (SystemFunction.getInstance() != null) {
			result = SystemFunction.getInstance().isRate();
		}

		return result;
	}
	
	public void openUrl(String url)
	{
		if (SystemFunction.getInstance() != null) {

			SystemFunction.getInstance().openUrl(url);
		}
		
	}
	
	public void sendMailByIntent(String subject, String emailBody)
	{
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().sendMailByIntent(subject, emailBody);
		}
		
	}
	
	public void popAlertDialog(String message)
	{
		if (SystemFunction.getInstance() != null) {
			
			SystemFunction.getInstance().popAlertDialog(message);
		}
		
	}
	
	public void makeToast(String message)
	{
		if (SystemFunction.getInstance() != null) {
			
			SystemFunction.getInstance().makeToast(message);
		}
		
	}
	
	public String getSdCardPath()
	{
		// Remains null when SystemFunction has no instance, so callers must handle a null path.
		String systemPath = null;

		if (SystemFunction.getInstance() != null) {

			systemPath = SystemFunction.getInstance().getSdCardPath();
		}

		return systemPath;
	}
	
	public void go2MarketDetail(String packagename)
	{
		if (SystemFunction.getInstance() != null) {

			SystemFunction.getInstance().go2MarketDetail(packagename);
		}
		
	}
	
	public void sendEmailAndAssetPic(String subject, String message, String assetName)
	{
		
		if (SystemFunction.getInstance() != null) {

			SystemFunction.getInstance().sendEmailAndAssetPic(subject, message, assetName);
		}
		
	}
	
	public void sendEmailAndFilePic(String subject, String message, String fileName)
	{
		if (SystemFunction.getInstance() != null) {

			SystemFunction.getInstance().sendEmailAndFilePic(subject, message, fileName);
		}
		
	}
	
	public boolean checkNetworkAvailable()
	{
		boolean result = false;

		if (SystemFunction.getInstance() != null) {

			result = SystemFunction.getInstance().checkNetworkAvailable();
		}

		return result;
	}
	
	public boolean isTablet()
	{
		boolean result = false;

		if (SystemFunction.getInstance() != null) {

			result = SystemFunction.getInstance().isTablet();
		}

		return result;
	}
	
	public float densityScale()
	{
		// 0.0f signals that no scale was available; callers dividing or multiplying by it should
		// check for zero.
		float factor = 0.0f;

		if (SystemFunction.getInstance() != null) {

			factor = SystemFunction.getInstance().densityScale();
		}

		return factor;
	}
	
	public void endSession()
	{
		if (SystemFunction.getInstance() != null) {

			SystemFunction.getInstance().endSession();
		}
		
	}
	
	public void refreshDCIM(final String _file)
	 {
		 if (SystemFunction.getInstance() != null) {

				SystemFunction.getInstance().refreshDCIM(_file);
			}
		 
	 }
	
	public int listAssetFiles(final String path)
	{
		// -1 is returned only when SystemFunction has no instance; otherwise its own count is
		// passed through.
		int ret = -1;

		if (SystemFunction.getInstance() != null) {

			ret = SystemFunction.getInstance().listAssetFiles(path);
		}

		return ret;
	}
	
    /**
     * @brief: 初始化并显示更多游戏
     **/
    public void showMoreGame()
    {
        
    	if (context != null &&  MoreGames.getInstance(context) != null) {

    		// The bounce animation is passed as its enum ordinal, since show takes an int; the
    		// second argument is null.
    		MoreGames.getInstance(context).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
		}

    	
    }
    
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the send request code is handled; resultCode and data are not checked, so success
		// is reported even when the share was cancelled.
		if (requestCode == SystemFunction.REQ_CODE_SEND) {

			String msg = "";


			if (unityMessageListener != null && gameObjectName != null) {
				JSONObject jsonObject = new JSONObject();

				try {
					// The payload is always {"share_type":"0"}, with the zero as a string rather
					// than a number.
					jsonObject.put("share_type", String.valueOf(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				msg = jsonObject.toString();
				
				// Calls the Unity method OnShareSuccessed on the stored game object with the JSON
				// text.
				unityMessageListener.sendMessage(gameObjectName, "OnShareSuccessed", msg);
				
			}
			
		}
	}
    
    public void setNeedRateUsDlg(boolean bNeed){
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().setNeedRateUsDlg(bNeed);
		}
		
    }
    
    public static String getVersion() {    	
        // Adds a prefix to the constant, giving "InternalSDK:internal_sdk-android-lib-v1.0.3".
        return "InternalSDK:"+SDK_VERSION;
    }
}
