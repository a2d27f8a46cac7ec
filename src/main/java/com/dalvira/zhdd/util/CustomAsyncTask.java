/*
 * Runs an IAsyncTask's doInbackground on a background thread and hands the resulting
 * ResponseResult to onRecieveData on the UI thread, passing the stored Activity to both. A null
 * result becomes ResponseResult(-1, "", -1) after the optional failure runnable runs. Cancellation
 * delivers ResponseResult(-1, "用户取消", -1) instead. Both execute overloads go through doExecute,
 * which uses the serial executor only after setSerialExecutor has been called on this instance.
 */
package com.dalvira.zhdd.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.dalvira.zhdd.intface.IAsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

/**
 * 自定义的可重用的AsyncTask，所有的需要使用AsyncTask的地方都使用这个封装好的类来进行处理
 * 使用方法：
 * 1. 继承自这个类，或直接创建实例
 * 2. 传入IAsyncTask的实现，
 *    可使用匿名内部类的方式覆盖默认的方法，
 *    然后调用execute()执行
 */
public class CustomAsyncTask extends AsyncTask<Void, Void, ResponseResult> {

    private static final String TAG = "CustomAsyncTask";

    private String mCustomAlterMessage = "请检查网络连接!";

    protected Activity mActivity;

    protected IAsyncTask mAsyncTask;

    /**
     * Optional hook that runs only when the background step returned null, before the failure
     * result reaches the callback.
     */
    private Runnable mNoSuccessRunnable;

    public CustomAsyncTask(Activity mActivity, IAsyncTask mAsyncTask)
    {
        this.mActivity = mActivity;
        this.mAsyncTask = mAsyncTask;
    }

    /**
     * 设置自定义的提示信息
     * @param altertMessage
     */
    private void setCustomAltertMessage(String altertMessage) {
        this.mCustomAlterMessage = altertMessage;
    }



    /**
     * 作为执行独立的方法，用不同的线程去做后台操作
     * @param params
     * @return
     */
    @Override
    protected ResponseResult doInBackground(Void... params) {
        // Without a callback there is no work to do; returning null sends onPostExecute down the
        // failure branch, which then skips the callback.
        if(mAsyncTask!=null) {
            return mAsyncTask.doInbackground(mActivity);
        }
        //doInbackground()返回值，会自动传递到onPostExecute()方法中
        return null;
    }

    /**
     * 更新UI界面，如果需要返回值到界面，可以在doInbackground()中返回
     * @param responseResult
     */
    @Override
    protected void onPostExecute(ResponseResult responseResult) {
        super.onPostExecute(responseResult);
        if ( responseResult == null ) {

            if(mNoSuccessRunnable != null){
                mNoSuccessRunnable.run();
            }
            if(mAsyncTask != null) {
                // Callers always receive a non-null result, so a null from the background step is
                // reported as this placeholder with -1 codes and an empty message.
                ResponseResult result =  new ResponseResult(-1, "", -1);
                mAsyncTask.onRecieveData(mActivity, result);
            }
        } else {
            if (mAsyncTask != null) {
                mAsyncTask.onRecieveData(mActivity, responseResult);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mAsyncTask!=null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this is the
            // only result the callback gets in that case.
            ResponseResult responseResult = new ResponseResult(-1, "用户取消", -1);
            mAsyncTask.onRecieveData(mActivity, responseResult);
        }

        // Dropping the callback releases it and stops any later delivery through this task.
        mAsyncTask = null;
    }


    //通过反射将默认执行器设为串行执行
    @SuppressLint("NewApi")
	public void setSerialExecutor(){
        // doExecute runs this task on the serial executor. Reflection failures are only printed,
        // and the default executor then stays as it was.
        mSerial = true;
        try {
            // setDefaultExecutor is static, so invoke gets null as its target; the change applies
            // to the class, not to this task alone.
            CustomAsyncTask.class.getMethod("setDefaultExecutor", Executor.class)
                    .invoke(null, AsyncTask.SERIAL_EXECUTOR);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        doExecute();
    }

    public void execute(String alertMessage) {
        setCustomAltertMessage(alertMessage);
        doExecute();
    }

    /**
     * False by default, so doExecute uses the parallel thread pool until setSerialExecutor sets
     * it.
     */
    private boolean mSerial;

    @SuppressLint("NewApi")
	private void doExecute() {
        // From API 11 the task runs on the shared thread pool, in parallel with other tasks, or
        // after setSerialExecutor on the serial executor. Older versions use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //并发执行
            executeOnExecutor(mSerial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            // The Void[] cast selects the inherited varargs execute, not the no-argument execute
            // above, which would call doExecute again.
            execute((Void[]) null);
        }
    }

}
