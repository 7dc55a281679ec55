/*
 * Runs a JavaScript string in the activity's web view repeatedly on a main-thread Handler, up to
 * maxCount times, spaced loopTime ms apart. startTask schedules the shared runnable, and the
 * runnable re-posts itself after each run. It calls stopTask once the count is used up or a run
 * throws, and stopTask also drops this task's id from the activity's runtimeVariable map.
 */
package bingo.touch.core.plugin;

import android.os.Handler;

import bingo.touch.core.MainActivity;
import bingo.touch.core.WebviewManager;

import java.util.Iterator;

public class BTTimeTask {
    public boolean isImmediate; //是否立刻执行一次
    public int maxCount; //总共要执行的次数
    public int loopTime; //间隔循环时间
    public int delayTime; //延迟执行时间
    /**
     * Starts at 1 and is compared with <= maxCount, so maxCount 3 gives runs at flag 1, 2 and 3,
     * and the fourth callback stops the task.
     */
    public int flag = 1; //当前执行的次数
    public String taskAction; //要执行的js语句
    public String id; //任务标识
    public MainActivity activity;

    public BTTimeTask(MainActivity activity, String id, int maxCount, String taskAction, int loopTime, boolean isImmediate) {
        this.id = id;
        this.maxCount = maxCount;
        this.taskAction = taskAction;
        this.loopTime = loopTime;
        this.isImmediate = isImmediate;
        this.activity = activity;
    }

    /***
     * 启动任务
     */
    public void startTask() {
        if (!this.isImmediate) {
            // When the task is not immediate, the first run waits one loopTime, the same gap as
            // between later runs.
            handler.postDelayed(runnable, this.loopTime);
        } else {
            handler.post(runnable);
        }


    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            try {

                if (flag <= maxCount) {
                    if (taskAction.length() > 0) {
                        activity.webviewManager.in().sendJavascript(taskAction);
                    }
                } else {
                    stopTask();
                    return;
                }
                handler.postDelayed(this, loopTime);
                flag++;
            } catch (Exception e) {
                stopTask();
                e.printStackTrace();
            }
        }
    };

    /***
     * 停止任务
     */
    public void stopTask() {
        handler.removeCallbacks(runnable);
        Iterator it = activity.runtimeVariable.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (this.id.equals(key)) {
                it.remove();
                activity.runtimeVariable.remove(key);
            }
        }
    }
}
