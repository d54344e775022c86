/*
 * Runs repeated requests one cycle at a time per request object, scheduled on a handler bound to
 * the background executor's looper. Starting a request posts a delayed runnable, which marks the
 * request running and calls doRequest on the background executor. When the request reports success
 * or error, it leaves the running list and is rescheduled with its own delay while isContinue
 * holds; otherwise it is cancelled. While waiting mode is on, requests that are not unblocking are
 * parked instead of posted, and turning the mode off posts every parked one at once. Each public
 * method only posts work to the handler, so the maps and the flag change on that one thread.
 */
package com.drarivik.browser.home.view;

import android.os.Handler;

import com.drarivik.browser.utils.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SequenceAutoRequest implements IRequest.OnRequestListener {
    /**
     * Copy-on-write list of requests whose doRequest has been handed to the executor and has not
     * yet reported back.
     */
    private List<IRequest> mRunningRequest = new CopyOnWriteArrayList<IRequest>();
    /**
     * Maps each request to the delayed runnable currently posted for it on the handler.
     */
    private HashMap<IRequest, Runnable> mPenddingRequestTask = new HashMap<IRequest, Runnable>();
    /**
     * Runnables parked while waiting mode is on; startWaitingTasks(false) posts them.
     */
    private HashMap<IRequest, Runnable> mWaittingRequestTask = new HashMap<IRequest, Runnable>();
    private Handler mInformationFlowHandler = null;
    private boolean mWaittingTaskStart = false;

    public SequenceAutoRequest() {
        // Sharing the background executor's looper makes all scheduling steps run one after
        // another on that thread.
        mInformationFlowHandler = new Handler(BackgroundExecutor.getLooper());
    }

    /**
     * Callbacks can arrive on the executor thread, so they are posted to keep the list and maps
     * changing only on the handler thread.
     */
    @Override
    public void OnRequestOK(final IRequest request) {
        mInformationFlowHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunningRequest.contains(request)) {
                    mRunningRequest.remove(request);
                }

                doNextDelayRequest(request);
            }
        });
    }

    /**
     * An error is handled the same as success: the request is rescheduled with its default delay,
     * and the error text is not used.
     */
    @Override
    public void OnRequestError(final IRequest request, String error) {
        mInformationFlowHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunningRequest.contains(request)) {
                    mRunningRequest.remove(request);
                }

                doNextDelayRequest(request);
            }
        });
    }

    /**
     * A request that is already delayed, running or parked is ignored, so repeated starts don't
     * stack up; a delay of 0 means the request's own getDelay.
     */
    public void StartRequest(final IRequest request, final long delay) {
        mInformationFlowHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPenddingRequestTask.get(request) != null
                        || mRunningRequest.contains(request)
                        || mWaittingRequestTask.get(request) != null) {
                    return;
                }

                if (request.isContinue()) {
                    doNextDelayRequest(request, delay);
                }
            }
        });
    }

    /**
     * Removes the posted runnable and any parked one only when a delayed runnable is recorded; a
     * running request is not stopped and will be rescheduled when it reports back.
     */
    public void CancelPenddingRequest(final IRequest request) {
        mInformationFlowHandler.post(new Runnable() {
            @Override
            public void run() {
                Runnable pendding = mPenddingRequestTask.get(request);
                if (pendding != null) {
                    mPenddingRequestTask.remove(request);
                    mInformationFlowHandler.removeCallbacks(pendding);
                    mWaittingRequestTask.remove(request);
                }
            }
        });
    }

    /**
     * Passing false drains the parked tasks: each moves to the delayed map and is posted with no
     * delay.
     */
    public void startWaitingTasks(final boolean waitting) {
        mInformationFlowHandler.post(new Runnable() {
            @Override
            public void run() {
                mWaittingTaskStart = waitting;

                if (!mWaittingTaskStart && !mWaittingRequestTask.isEmpty()) {
                    Set<Map.Entry<IRequest, Runnable>> tasks
                            = mWaittingRequestTask.entrySet();
                    for (Map.Entry<IRequest, Runnable> entry : tasks) {
                        mPenddingRequestTask.put(entry.getKey(), entry.getValue());
                        mInformationFlowHandler.post(entry.getValue());
                    }

                    mWaittingRequestTask.clear();
                }
            }
        });
    }

    private void doNextDelayRequest(final IRequest request) {
        doNextDelayRequest(request, 0);
    }

    /**
     * A request whose isContinue is false is cancelled instead of rescheduled, which ends its
     * cycle.
     */
    private void doNextDelayRequest(final IRequest request, long delay) {
        if (null == request) {
            return;
        }

        if (mPenddingRequestTask.get(request) != null) {
        }

        if (!request.isContinue()) {
            request.cancel();
        } else {
            Runnable runRequest = new Runnable() {

                @Override
                public void run() {
                    if (mPenddingRequestTask.get(request) != this) {
                        mPenddingRequestTask.remove(request);
                    } else {
                        mPenddingRequestTask.remove(request);
                    }

                    if (mRunningRequest.contains(request)) {
                    }

                    // Run the request itself on the background executor
                    mRunningRequest.add(request);
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            request.doRequest();
                        }
                    });
                }
            };

            // Unblocking requests bypass waiting mode; all other types are parked while it is on.
            if (mWaittingTaskStart && IRequest.RunningType.UnBlocking
                    != request.getType()) {
                mWaittingRequestTask.put(request, runRequest);
            } else {
                mPenddingRequestTask.put(request, runRequest);
                // A zero delay falls back to the request's own delay, so after each completion the
                // next run waits getDelay milliseconds.
                if (delay == 0) {
                    delay = request.getDelay();
                }

                // 延迟执行请求
                mInformationFlowHandler.postDelayed(runRequest, delay);
            }
        }
    }
}
