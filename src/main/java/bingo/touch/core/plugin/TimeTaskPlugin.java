/*
 * Starts and stops timed tasks for scripts, keyed by an id the caller chooses. startTask reads id,
 * maxCount, taskAction, loopTime and isImmediate from the first argument, builds a BTTimeTask,
 * starts it and stores it in the activity's runtime variables under that id; stopTask looks the
 * task up by the same id and stops it. Both reply through the success callback with an object
 * holding id, status ("success" or "fail") and desc.
 */
package bingo.touch.core.plugin;

import bingo.touch.core.MainActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时任务插件
 */

public class TimeTaskPlugin extends CordovaPlugin{
	private MainActivity activity;
	
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
			throws JSONException {
		activity = (MainActivity)cordova.getActivity();
		// 添加定时任务
		if (action.equals("taskStart")) {
			startTask(data,callbackContext);
		}//删除定时任务
		else if (action.equals("taskStop")){
			stopTask(data,callbackContext);
		}
		else {
			// Other actions: whatever the base class returns is passed on as the handled flag.
			return super.execute(action, data, callbackContext);
		}
		return true;
	}
	
	/**
	 * 添加定时任务
	 * @param data
	 * @param callbackContext
	 * @throws JSONException
	 */
	protected void startTask(JSONArray data, CallbackContext callbackContext) throws  JSONException{

		JSONObject result = new JSONObject();
		
		try{

			JSONObject param = data.getJSONObject(0);	
			String taskId = param.getString("id");
			int maxCount = param.getInt("maxCount");
            String taskAction = param.getString("taskAction");
            int loopTime = param.getInt("loopTime");
            boolean isImmediate = param.getBoolean("isImmediate");
			
            // An id already present in the runtime variables is refused with status "fail", so
            // starting the same id twice never creates a second task.
            if(activity.getRuntimeVariable(taskId, null) == null){
         		BTTimeTask bttimetask = new BTTimeTask(activity, taskId, maxCount,taskAction, loopTime, isImmediate);
        		bttimetask.startTask();
        		activity.setRuntimeVariable(taskId, bttimetask);
        		
        		result.put("id", taskId);
				result.put("status", "success");
                result.put("desc", "");
            }else {
				result.put("id", taskId);
				result.put("status", "fail");
				result.put("desc", "已经存在该任务");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			
			result.put("id", id);
			result.put("status", "fail");
			result.put("desc", e.getMessage());
		}
		// Failures are delivered through success too, so scripts must check the status field.
		callbackContext.success(result);
	}
	
	protected void stopTask(JSONArray data, CallbackContext callbackContext) throws JSONException {
		JSONObject result = new JSONObject();
		
		try{
			String taskId = data.getString(0);
			BTTimeTask ct = (BTTimeTask)activity.getRuntimeVariable(taskId, null);
			if (ct != null) {
				// The task stays stored under its id after stopping, so a later startTask with the
				// same id is still refused.
				ct.stopTask();
				
				result.put("id", taskId);
				result.put("status", "success");
                result.put("desc", "");
            }else{
            	result.put("id", taskId);				
				result.put("status", "fail");
				result.put("desc", "指定的任务不存在");
			}
		}catch (Exception e) {
			e.printStackTrace();
			
			result.put("id", id);
			result.put("status", "fail");
			result.put("desc", e.getMessage());
		}
		callbackContext.success(result);
    }
}
