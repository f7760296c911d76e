/*
 * Sets up one social-share controller and adds two custom share entries that send the chosen image
 * and text through the WeChat SDK: one to a chat session, one to the timeline scene. The
 * constructor removes some built-in platforms and the SMS and mail options, registers the app with
 * the IWXAPI handle, and attaches click listeners that call sendByWX with a scene flag. shared
 * keeps a single instance, created from the first Activity passed to it. shareText and
 * shareTextAndImage put content on the controller and open the share panel; picking a custom entry
 * there reaches sendByWX through the listeners.
 */
package tool.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import tool.english_study_tool.R;

public class ShareClass {
    
    /**
     * Instance returned by shared; it stays null until the first call.
     */
    static ShareClass shareInit;
    
    /**
     * Edge length in pixels of the thumbnail attached to each WeChat message.
     */
    private static final int THUMB_SIZE = 150;
    
    /**
     * Registered once in the constructor and handed to sendByWX by both click listeners.
     */
    IWXAPI api;
    
    public ShareClass(Activity context) {
	// shareText and shareTextAndImage request the service with the same two arguments before
	// opening the share panel.
	UMSocialService controller = UMServiceFactory
		.getUMSocialService("Android", RequestType.SOCIAL);
	SocializeConfig config = controller.getConfig();
	config.removePlatform(SHARE_MEDIA.QZONE,
		SHARE_MEDIA.DOUBAN);
	config.setShareSms(false);
	config.setShareMail(false);
	
	api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
	api.registerApp("YOUR_WECHAT_APP_ID");

	CustomPlatform mWXPlatform = new CustomPlatform("微信", R.drawable.umeng_socialize_wechat);
	mWXPlatform.mClickListener  = new SocializeListeners.OnCustomPlatformClickListener() {
	    @Override
	    public void onClick(CustomPlatform platform,
		    String shareContent, UMediaObject mediaObject) {
		// false selects the chat-session scene in sendByWX.
		sendByWX(api, shareContent, mediaObject, false);
	    }
	};
	config.addCustomPlatform(mWXPlatform);

	CustomPlatform mWXCircle = new CustomPlatform("朋友圈", R.drawable.umeng_socialize_wxcircle);
	mWXCircle.mClickListener  = new SocializeListeners.OnCustomPlatformClickListener() {
	    @Override
	    public void onClick(CustomPlatform platform,
		    String shareContent, UMediaObject mediaObject) {
		// true selects the timeline scene in sendByWX.
		sendByWX(api, shareContent, mediaObject, true);
	    }
	};
	config.addCustomPlatform(mWXCircle);
    }
    
    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance whatever Activity they pass.
     */
    public static ShareClass shared(Activity context) {
	
	if( shareInit == null ) {
	    shareInit = new ShareClass(context);
	}
	
	return shareInit;
    }

    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
	int width = bitMap.getWidth();
	int height = bitMap.getHeight();
	// 设置想要的大小
	int newWidth = THUMB_SIZE;
	int newHeight = THUMB_SIZE;
	// 计算缩放比例
	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;
	// 取得想要缩放的matrix参数
	Matrix matrix = new Matrix();
	matrix.postScale(scaleWidth, scaleHeight);
	// 得到新的图片
	Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
		matrix, true);
	return newBitMap;
    }

    /**
     * The full image goes out as the media object's raw bytes, while the thumbnail is decoded from
     * those bytes, shrunk and re-encoded.
     */
    private void sendByWX(IWXAPI api, String shareContent,
	    UMediaObject mediaObject, boolean toCircle) {
	WXImageObject imageObject = new WXImageObject();
	imageObject.imageData = mediaObject.toByte();

	WXMediaMessage msg = new WXMediaMessage();
	msg.mediaObject = imageObject;
	msg.description = shareContent;

	byte[] b = mediaObject.toByte();
	Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);

	Bitmap thumbBmp = createBitmapThumbnail(bmp);

	// The full-size decode is recycled once the thumbnail exists, unless it is the thumbnail
	// itself (a 150x150 image); only the thumbnail is encoded into thumbData.
	if (thumbBmp != bmp)
	    bmp.recycle();
	msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

	SendMessageToWX.Req req = new SendMessageToWX.Req();
	// The current time in milliseconds serves as the request's transaction id.
	req.transaction = String.valueOf(System.currentTimeMillis());
	req.message = msg;
	// Timeline when toCircle is true, otherwise a chat session.
	req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline
		: SendMessageToWX.Req.WXSceneSession;
	api.sendReq(req);
    }
    
    public void shareText( Activity context , String shareText ) {
	UMSocialService controller = UMServiceFactory.getUMSocialService(
		"Android", RequestType.SOCIAL);
	controller.setShareContent( shareText );
	controller.openShare(context, false);
    }

    public void shareTextAndImage( Activity context , String shareText , Bitmap bitmap ){
	UMSocialService controller = UMServiceFactory.getUMSocialService(
		"Android", RequestType.SOCIAL);
	UMImage urlImage = new UMImage(context, bitmap);
	controller.setShareContent( shareText );
	// Clears any media left on the controller before the image is set.
	controller.setShareMedia(null);
	controller.setShareImage(urlImage);
	controller.openShare(context, false);
    }


}
