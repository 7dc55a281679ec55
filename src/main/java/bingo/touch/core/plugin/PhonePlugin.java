/*
 * Lets scripts open the SMS composer or the phone dialer with fields prefilled, leaving the user
 * to send or call. "sms" takes a number and a message body; "dial" takes a number.
 */
package bingo.touch.core.plugin;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin {
		
	//发送短信
		public final String ACTION_SEND_SMS = "SendSMS";
		/**  
	     * 发送短信  
	     * @param TelPhone 目的电话  
	     * @param TelCount 短信内容  
	     */  
		private void sendSms(String TelPhone,String TelCount){   
	        SmsManager smsManager = SmsManager.getDefault();   
	        PendingIntent  mPI = PendingIntent.getActivity(cordova.getActivity(),0,new Intent(), 0);   
	        smsManager.sendTextMessage(TelPhone, null, TelCount, mPI, null);   
	    }
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		if (action.equals("sms")) {
			try {
				 // The "smsto:" URI with ACTION_SENDTO targets messaging apps, and the "sms_body"
				 // extra prefills the text.
				 Uri uri = Uri.parse("smsto:"+args.getString(0));
				  Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				  it.putExtra("sms_body", args.getString(1)); 
				  this.cordova.getActivity().startActivity(it);
			}
			catch (JSONException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
		}
		else if (action.equals("dial")){// 拨出电话
			String phone2call = args.getString(0);
			// An empty number makes execute return false, which Cordova treats as an unhandled
			// action; no error callback is sent.
			if(!"".equals(phone2call)){
				//拨打电话
			    Uri uri = Uri.parse("tel:"+phone2call); 
			    // ACTION_DIAL only opens the dialer with the number filled in, so no call
			    // permission is needed.
			    Intent it = new Intent(Intent.ACTION_DIAL, uri); 
			    this.cordova.getActivity().startActivity(it); 
			}
			else{
				return false;
			}
		}
		
		// Unrecognised actions also return true, and neither action sends a success result.
		return true;
	} 
}
