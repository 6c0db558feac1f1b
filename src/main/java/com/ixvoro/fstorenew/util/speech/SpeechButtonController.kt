/*
 * Runs a hold-to-talk voice button. It adds a 50dp bar with a talk button to the bottom of the
 * activity's root RelativeLayout, and swaps state layouts (recording, slide-to-cancel,
 * identifying, too long, no network, failed) inside a separate FrameLayout. A press starts the
 * recognizer. A release either cancels, if the finger is more than 100px above the button top, or
 * stops the recognizer and passes the recognized text, cut to 18 characters, to the result
 * callback. Recognizer events come back through the EventListener: partial results update
 * resultText, and asr.ready starts a 15-second countdown whose finish posts message 1 to the
 * Handler to end an overlong recording.
 */
package com.ixvoro.fstorenew.util.speech

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.baidu.speech.EventListener
import com.ixvoro.fstorenew.BaseApplication
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.util.log.LogFacade

class SpeechButtonController {
    /**
     * Text from the latest successful asr.partial event; reset clears it, and onRecognitionResult
     * reads it after release or after asr.finish.
     */
    private var resultText = ""

    private lateinit var activity: Activity
    /**
     * Holds the state layouts; it is separate from the bottom bar that carries the talk button.
     */
    private lateinit var frameLayout: FrameLayout
    private lateinit var speechView: View
    /**
     * The state layout currently inside frameLayout; each show*View call replaces it.
     */
    private var stateView: View? = null
    /**
     * First child of the activity's content view; setup builds the button only when this is a
     * RelativeLayout.
     */
    private var rootView: ViewGroup? = null

    private lateinit var recordingAnimation: AnimationDrawable
    private var touchListener: View.OnTouchListener? = null
    /**
     * True from ACTION_DOWN until release or the 15-second timeout; the handler, asr.finish and
     * ACTION_UP all check it to decide who handles the result.
     */
    private var recording = false
    /**
     * Lets a move inflate the cancel or recording view only when the finger crosses the threshold,
     * not on every move event.
     */
    private var cancelling = false

    private var asrInProgress = false

    /**
     * A new timer is created on each asr.ready; release and destroy cancel it so message 1 is not
     * sent after the user lets go.
     */
    private var countDownTimer: CountDownTimer? = null

    private var recognizer: SpeechRecognizer? = null

    private lateinit var eventListener: EventListener

    private lateinit var handler: Handler

    /**
     * Created on first use by startTimeout; ACTION_DOWN and destroy remove its pending posts so it
     * cannot wipe a newer layout.
     */
    private var hideRunnable: Runnable? = null

    /**
     * Receives the trimmed text; when null, results are dropped.
     */
    private var resultCallback: ((String) -> Unit)? = null

    /**
     * Registered in setup and unregistered in destroy.
     */
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null

    /**
     * 识别结果回调
     */
    fun setResultCallback(callback: ((String) -> Unit)?) {
        this.resultCallback = callback
    }

    /**
     * Returns this so attachActivity and attachContainer can be chained before setup.
     */
    fun attachActivity(activity: Activity): SpeechButtonController {
        this.activity = activity
        return this
    }

    fun attachContainer(frameLayout: FrameLayout): SpeechButtonController {
        this.frameLayout = frameLayout
        return this
    }

    /**
     * 设置语音控件
     */
    fun setup() {
        // Both lateinit fields must be set first; otherwise setup returns silently, and later
        // calls such as reset or hideSpeechButton would throw
        // UninitializedPropertyAccessException.
        if(!(::activity.isInitialized) || !(::frameLayout.isInitialized)) {
            return
        }
        keyboardWatcher = KeyboardVisibilityWatcher(activity)
        keyboardWatcher!!.register(activity)
        // eventListener must exist before the recognizer is built because it is passed in right
        // away; the handler and touch listener are used only from callbacks.
        initEventListener()
        recognizer = SpeechRecognizer(this.activity, eventListener!!)
        initHandler()
        initTouchListener()

        //获取rootView
        this.rootView = this.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(
            0
        ) as ViewGroup?
        if (this.rootView is RelativeLayout) {
            //加载控件
            this.speechView = LayoutInflater.from(this.activity)
                .inflate(R.layout.view_speech_btn, this.rootView, false)
            //可点击的下面区域就是这个 加上为了遮住后面界面的事件区域
            this.speechView.setClickable(true)
            // The bar spans the full width and is pinned to the bottom of the RelativeLayout.
            val speechHeight = CommonTools.dpToPx(50f)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                speechHeight
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            this.speechView.setLayoutParams(params)
            (this.rootView as RelativeLayout).addView(this.speechView)
            // Starts hidden; callers reveal it with showSpeechButton.
            this.hideSpeechButton()


            //获取中间语音按钮
            val linearLayout =
                speechView.findViewById<LinearLayout>(ViewIds.speechBtn)
            // Only the inner talk button gets the touch listener.
            linearLayout.setOnTouchListener(this.touchListener)


            this.frameLayout.setClickable(true)


            // Leaves the container hidden, empty and not clickable until the first state view is
            // shown.
            reset()
        }
    }

    /**
     * 显示控件
     */
    fun showSpeechButton() {
        // Needs setup to have inflated speechView; otherwise the lateinit access throws.
        this.speechView!!.visibility = View.VISIBLE
    }

    /**
     * 隐藏控件
     */
    fun hideSpeechButton() {
        this.speechView.visibility = View.GONE
    }


    /**
     * 销毁控件
     */
    fun destroy() {
        // Needs setup to have passed its initial check, since keyboardWatcher and handler are only
        // set there.
        keyboardWatcher!!.unregister()
        cancelCountDown()
        // Drops any pending timeout message so the handler does not touch views after destruction.
        this.handler.removeMessages(1)
        this.recognizer?.release()
        this.handler.removeCallbacks(this.hideRunnable)
    }

    /**
     * 停止识别
     */
    fun stopRecognition() {
        // Cancels the recognizer without changing the layouts or the flags.
        this.recognizer?.cancel()
    }

    /**
     * 开始旋转动画
     */
    fun startRotateAnimation(imageView: ImageView) {
        imageView.visibility = View.VISIBLE
        // Pivot at 0.5 of the view's own width and height, so the image spins about its centre,
        // one full turn every 500ms.
        val rotateAnimation =
            RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        //执行的次数，这里设为无限循环，即不停地旋转
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.duration = 500
        // Linear interpolation keeps the speed constant, so the loops join without a visible
        // pause.
        rotateAnimation.interpolator = LinearInterpolator()
        imageView.startAnimation(rotateAnimation)
    }

    /**
     * 显示容器
     */
    fun showContainer() {
        // Clickable so the shown state layout absorbs touches meant for views behind it.
        this.frameLayout.setClickable(true)
        this.frameLayout.visibility = View.VISIBLE
    }

    /**
     * 重置
     */
    fun reset() {
        // Runs from setup, on cancel, and from hideRunnable 3 seconds after an error or fail view;
        // clearing resultText keeps an old result from being delivered by the next release.
        resultText = ""
        this.frameLayout.removeAllViews()
        this.frameLayout.setClickable(false)
        this.frameLayout.visibility = View.GONE
    }

    /**
     * 显示录音中的布局
     */
    fun showRecordingView() {

        showContainer()

        // Each show*View clears the container first, so only one state layout is present at a
        // time.
        this.frameLayout.removeAllViews()

        // rootView is given only so the layout parameters resolve; the view is not attached to it
        // but added to frameLayout below.
        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)


        // A fresh AnimationDrawable is loaded each time the recording view appears, and start
        // below begins its frame loop.
        this.recordingAnimation =
            this.activity.getResources().getDrawable(R.drawable.recording_anim) as AnimationDrawable
        this.stateView!!.findViewById<ImageView>(
            ViewIds.viewRecordingImg).setImageDrawable(this.recordingAnimation)

        this.recordingAnimation!!.start()
    }

    /**
     * 显示取消的布局
     */
    fun showCancelView() {

        showContainer()

        this.frameLayout.removeAllViews()

        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording_cancel_item, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)
    }

    /**
     * 显示识别中布局
     */
    fun showIdentifyingView() {

        showContainer()

        this.frameLayout.removeAllViews()

        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording_identification, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)

        // The image is new, so the rotation set by startRotateAnimation is its only animation.
        this.stateView!!.findViewById<ImageView>(ViewIds.ivRec).clearAnimation()
        val img = this.stateView!!.findViewById<ImageView>(ViewIds.ivRec)
        startRotateAnimation(img)
    }

    /**
     * 显示超时布局
     */
    private fun showTooLongView() {

        // Shown by the handler when the 15-second limit ends a recording.
        showContainer()

        this.frameLayout.removeAllViews()

        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording_too_long_item, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)
    }

    /**
     * 显示无网络布局
     */
    private fun showNoNetworkView() {

        // Shown on press when no network is available; the recognizer is not started.
        showContainer()

        this.frameLayout.removeAllViews()

        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording_no_network, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)
    }

    /**
     * 显示失败布局
     */
    private fun showFailView() {

        // Shown when recognition ends with empty text.
        showContainer()

        this.frameLayout.removeAllViews()

        this.stateView = LayoutInflater.from(this.activity)
            .inflate(R.layout.view_recording_fail_tip, rootView, false)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.stateView!!.setLayoutParams(layoutParams)
        this.frameLayout.addView(this.stateView)
    }


    /**
     * 取消倒计时
     */
    private fun cancelCountDown() {
        // Null before the first asr.ready, in which case nothing happens.
        this.countDownTimer?.cancel()
    }

    /**
     * 开始超时
     */
    private fun startTimeout() {
        // Reusing one Runnable lets removeCallbacks(hideRunnable) drop every pending post of it.
        if (hideRunnable == null) {
            hideRunnable = object: Runnable {
                override fun run() {
                    reset()
                }
            }
        }
        // The reset runs on the handler's looper 3 seconds later, unless ACTION_DOWN or destroy
        // removes it first.
        handler.postDelayed(hideRunnable, 3000)
    }


    /**
     * 开始识别
     */
    private fun startRecognition() {
        // These three parameters are handed to the recognizer's stop call made on release, not to
        // start.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["accept-audio-volume"] = false
        params["vad"] = "dnn"
        params["pid"] = 1536

        this.recognizer!!.stop(params)
    }

    /**
     * 识别结果
     */
    private fun onRecognitionResult() {

        // A 20-character result is cut to its first 18 characters before the callback; an empty
        // one shows the fail view, which clears after 3 seconds.
        if (!TextUtils.isEmpty(resultText)) {

            if (resultText.length > 18) {
                resultText = resultText.substring(0, 18)
            }

            // The identifying view stays showing here; only the fail branch schedules a reset.
            resultCallback?.invoke(resultText)

        } else {
            showFailView()
            startTimeout()
        }
    }

    /**
     * 触摸监听
     */
    private fun initTouchListener() {
        // One listener for the talk button; the cancel checks compare the finger against the
        // button's top edge.
        touchListener = View.OnTouchListener { view, motionEvent ->

            when (view.id) {

                R.id.speechBtn -> {


                    // xy[1] is the button's top in window coordinates, read again on every event.
                    val xy = intArrayOf(0, 0)
                    speechView!!.findViewById<LinearLayout>(ViewIds.speechBtn)
                        .getLocationInWindow(xy)
                    var y = xy[1]

                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {

                            //版本大于6.0的设备需要申请录音权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // When permission is not granted, the event is not consumed and
                                // nothing is started.
                                if (!CommonTools.isPermissionGranted(
                                        CommonTools.requestPermissions(
                                            activity,
                                            38
                                        )
                                    )
                                ) {
                                    return@OnTouchListener false
                                }
                            }

                            //移除隐藏tip的任务
                            handler.removeCallbacks(hideRunnable)

                            //如果无网络 提示用户无网络
                            if (!CommonTools.isNetworkAvailable(BaseApplication.getInstance())) {
                                // The no-network view replaces any layout and clears after 3
                                // seconds; recording stays false.
                                showNoNetworkView()
                                startTimeout()
                                return@OnTouchListener false
                            }


                            //改变按钮为按下状态
                            val speechBtnView =
                                speechView!!.findViewById<LinearLayout>(ViewIds.speechBtn)
                            speechBtnView.setBackground(CommonTools.getDrawable2(R.drawable.bg_btn_recording_down))

                            showRecordingView()

                            // Set before start so MOVE and UP treat this gesture as a live
                            // recording.
                            this.recording = true
                            this.recognizer!!.start(null)
                        }

                        // ACTION_CANCEL is handled like a release so the button never stays in its
                        // pressed look.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                            //改变按钮为普通状态
                            val speechBtnView =
                                speechView!!.findViewById<LinearLayout>(ViewIds.speechBtn)
                            speechBtnView.setBackground(CommonTools.getDrawable2(R.drawable.bg_btn_recording_up))

                            val releaseY = motionEvent.rawY.toInt()
                            // Stops the 15-second countdown so a release just before it ends does
                            // not also take the too-long path.
                            cancelCountDown()

                            // recording is false here when the handler's timeout has already ended
                            // it, or when the press was refused; the layout is simply cleared.
                            if (!this.recording) {
                                reset()
                            } else {
                                // Threshold is 100px above the button top: with the top at 1500, a
                                // release at rawY 1350 resets and cancels, while a release at 1450
                                // stops and recognizes.
                                y -= 100
                                if (releaseY < y) {
                                    reset()
                                    this.recognizer!!.cancel()
                                } else {
                                    //显示正在识别中
                                    showIdentifyingView()
                                    //开始识别
                                    startRecognition()

                                    //处理识别结果
                                    if (!asrInProgress) {
                                        onRecognitionResult()
                                    }
                                }
                                // Cleared after the result branch so a later asr.finish sees the
                                // finger as lifted and handles the result itself.
                                this.recording = false
                            }
                        }


                        // Uses the same 100px threshold as release, so the view shown while
                        // sliding matches what release will do.
                        MotionEvent.ACTION_MOVE -> if (this.recording) {
                            val moveY = motionEvent.rawY.toInt()
                            y -= 100
                            if (moveY < y) {
                                // With the top at 1500, moving to 1390 shows the cancel view once;
                                // moving back to 1420 re-inflates the recording view and restarts
                                // its animation.
                                if (!cancelling) {
                                    showCancelView()
                                    this.cancelling = true
                                }
                            } else if (this.cancelling) {
                                showRecordingView()
                                this.cancelling = false
                            }
                        }
                    }
                }
            }

            // Events on the button are consumed, except for the early returns on ACTION_DOWN.
            true
        }
    }


    /**
     * 初始化handler
     */
    private fun initHandler() {
        // Handler() binds to the looper of the thread running setup; message what 1 is the
        // 15-second recording timeout.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Ignored if the finger was already lifted, since release clears recording;
                    // otherwise the recording is cut off and the too-long view clears after 3
                    // seconds.
                    1 ->                         //如果在录音中的话
                        if (recording) {
                            //展示录音超时
                            showTooLongView()
                            //取消语音识别
                            recognizer!!.cancel()
                            //设置不在录音中
                            recording = false
                            startTimeout()
                        }
                }
            }
        }
    }


    /**
     * 初始化识别监听
     */
    private fun initEventListener() {
        // Events with a null name are ignored; only the four names below change state.
        eventListener = EventListener { name, params, data, offset, length ->
            if (null != name) {

                when (name) {
                    "asr.partial" -> {
                        // Only a successful result changes resultText; the first candidate wins,
                        // and a null list or an empty first entry sets it to empty, so a later
                        // empty result replaces earlier text.
                        val result: RecognitionResult = RecognitionResult.parse(params)

                        LogFacade.taggedLogger("baiduyuyin").log(result.isSuccess().toString())
                        if (result.isSuccess()) {
                            resultText =
                                if (null != result.results() && !TextUtils.isEmpty(result.results()[0])) {
                                    result.results()[0]
                                } else {
                                    ""
                                }
                        }
                    }

                    "asr.begin" -> {
                        // asrInProgress is true from asr.begin until asr.finish. On release, a true
                        // value leaves result handling to asr.finish; a false value means finish
                        // already came or never began, so the result is handled at once.
                        asrInProgress = true
                    }

                    "asr.finish" -> {
                        //如果不在录音中  说明已经是手指抬起事件且超过15秒 所以需要我们处理识别里结果
                        if (!recording) {
                            onRecognitionResult()
                        }
                        // Cleared after the result is handled, so a release arriving later handles
                        // the result itself.
                        asrInProgress = false
                    }

                    "asr.ready" ->                         //初始化 15秒倒计时
                        initCountDownTimer()
                }
            }
        }
    }

    /**
     * 15秒倒计时
     */
    private fun initCountDownTimer() {
        // 15000ms in total with a tick every 1000ms; ticks only log whole seconds left, so 14999ms
        // logs 14.
        countDownTimer = object : CountDownTimer(15000, 1000) {
            //millisUntilFinished：剩余时间
            override fun onTick(millisUntilFinished: Long) {
                Log.d("语音10秒倒计时", (millisUntilFinished / 1000).toString() + "秒")
            }

            //结束时执行
            override fun onFinish() {
                // Sends message 1 instead of acting directly, so the timeout logic runs on the
                // handler's looper.
                countDownTimer!!.cancel()
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }
        // start runs on a new thread; the field holds only the newest timer, so cancelCountDown
        // stops that one.
        Thread(
            Runnable { countDownTimer!!.start() }
        ).start()
    }
}
