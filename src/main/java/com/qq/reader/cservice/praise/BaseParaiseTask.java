/*
 * Wraps one praise request for a target given by id, key and type, and reports the outcome to
 * subclasses on the handler's thread. execute queues a lazily built protocol task with the shared
 * scheduler and sets running. The task's listener clears running when a response or error arrives,
 * then parses the JSON body. It posts onSuccess for code 0 and onFailure with the server's code
 * and message otherwise. A parse error or a connection error posts onFailure with -1 and a fixed
 * network-error message.
 */
package com.qq.reader.cservice.praise;

import android.os.Handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaiseTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParaiseTask
{
  private Handler handler = null;
  private long targetId = -1L;
  private String targetKey = null;
  private int targetType = -1;
  /**
   * True from execute until the listener receives a response or an error; callers may read it
   * directly.
   */
  public boolean running = false;
  private ParaiseTask paraiseTask = null;

  public BaseParaiseTask(Handler handler, long targetId, String targetKey, int targetType)
  {
    this.handler = handler;
    this.targetId = targetId;
    this.targetKey = targetKey;
    this.targetType = targetType;
    this.running = false;
  }

  /**
   * The task is built once and cached, so repeated execute calls queue the same object with the
   * targets fixed at construction.
   */
  private ParaiseTask getParaiseTask()
  {
    if (this.paraiseTask == null)
    {
      ProtocolTaskListener listener = new ProtocolTaskListener()
      {
        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String response, long time)
        {
          try
          {
            // Cleared before parsing, so a malformed body still leaves running false.
            BaseParaiseTask.this.running = false;
            JSONObject json = new JSONObject(response);
            if (json != null)
            {
              // optInt returns 0 when "code" is absent, so a response without that field is
              // treated as success.
              final int code = json.optInt("code");
              final String message = json.optString("message");
              if (code == 0)
              {
                // Posted to the handler so the subclass callback runs on the handler's thread, not
                // on the thread that delivered the response.
                BaseParaiseTask.this.handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    BaseParaiseTask.this.onSuccess();
                  }
                });
              }
              else
              {
                BaseParaiseTask.this.handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    BaseParaiseTask.this.onFailure(code, message);
                  }
                });
              }
            }
          }
          catch (JSONException e)
          {
            BaseParaiseTask.this.handler.post(new Runnable()
            {
              @Override
              public void run()
              {
                BaseParaiseTask.this.onFailure(-1, "网络异常，请稍后重试");
              }
            });
          }
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception exception)
        {
          BaseParaiseTask.this.running = false;
          BaseParaiseTask.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              BaseParaiseTask.this.onFailure(-1, "网络异常，请稍后重试");
            }
          });
        }
      };
      long id = this.targetId;
      String key = this.targetKey;
      int type = this.targetType;
      this.paraiseTask = new ParaiseTask(listener, id, key, type);
    }
    return this.paraiseTask;
  }

  public void execute()
  {
    TaskScheduler.getInstance().addTask(getParaiseTask());
    this.running = true;
  }

  /**
   * Runs on the handler's thread. code is -1 for parse or connection errors, otherwise the
   * server's non-zero code.
   */
  public abstract void onFailure(int code, String message);

  /**
   * Runs on the handler's thread after a response whose code is 0 or missing.
   */
  public abstract void onSuccess();
}
