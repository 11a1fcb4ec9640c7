/*
 * Counts elapsed seconds on a java.util.Timer thread and, every timejg seconds while isJs is true,
 * stops counting and asks the listener for a confirmation on the Handler's thread. start, pause
 * and stop only flip flags and manage the Timer; the shared task reads those flags on each tick.
 * Counting resumes only once setAffirm(true) is called after onAffirm.
 */
package cn.brirador.gydyej.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 *
 */
public class TimerHelper {
	/**
	 * Seconds counted so far; volatile because the timer thread writes it while other threads read
	 * it.
	 */
	private volatile int time = 0;
	private volatile boolean isPause = false;
	private boolean isRunning = false;
	private volatile boolean isAffirm = true;
	private boolean isJs = true;
	private OnAffirmLisener lisener;
	/**
	 * Number of counted seconds between confirmation requests.
	 */
	private int timejg = 360;
	public TimerHelper(boolean isJs) {
		setJs(isJs);
	}
	public void start() {
		if (!isRunning) {
			isRunning = true;
			isPause = false;
			// Each start after a stop schedules a tick every second after a 1 s delay, on a new
			// Timer with a new TimerTask that runs task, because stop() cancels the Timer. Later
			// calls only resume from pause.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					task.run();
				}
			}, 1000, 1000);
		} else {
			isPause = false;
		}
	}

	/**
	 * The Timer keeps firing while paused; the task just skips counting.
	 */
	public void pause() {
		if (isRunning && !isPause) {
			isPause = true;
		}
	}

	/**
	 * time is not reset, so a later start continues from the current count.
	 */
	public void stop() {
		if (isRunning) {
			isRunning = false;
			timer.cancel();
		}
	}
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isAffirm() {
		return isAffirm;
	}

	public void setAffirm(boolean isAffirm) {
		this.isAffirm = isAffirm;
	}

	public OnAffirmLisener getLisener() {
		return lisener;
	}

	public void setAffirmLisener(OnAffirmLisener lisener) {
		this.lisener = lisener;
	}

	public boolean isJs() {
		return isJs;
	}

	public void setJs(boolean isJs) {
		this.isJs = isJs;
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// 如果没有暂停，则计时
			if (!isPause) {
				// 如果正在确认，则暂时停止计时
				if (isAffirm()) {
					setTime(getTime() + 1);
					// With timejg 360, the tick that reaches 360 clears isAffirm, so time stays at
					// 360 until setAffirm(true); the next request comes at 720.
					if (getTime() % timejg == 0 && getTime() > 0 && isJs()) {
						isAffirm = false;
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 确认状态
				lisener.onAffirm();
				break;
			}
		}

	};
	private Timer timer;

	public interface OnAffirmLisener {
		void onAffirm();
	}

}
