import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 背景 MIDI 音乐播放
 */
public final class MidiPlayer
    implements PlayerListener {

	/**
	 * MIDI 播放器实例。静态共享，只加载 dragonball.mid 一次。
	 */
	private static Player player = null;

	/**
	 * 播放监听器实例。用于注册 PlayerListener。
	 */
	private static MidiPlayer listener = null;

	private MidiPlayer() {
	}

	/**
	 * 加载 MIDI 文件并初始化播放器。<br>
	 * 从类路径资源 /bin/dragonball.mid 读取。
	 */
	public static final void load() {
		// A fresh listener replaces the previous one on every call, even when the player already
		// exists.
		listener = new MidiPlayer();

		// 已有播放器则不重复加载
		if (player != null) {
			return;
		}

		// 从类路径读取 MIDI 文件
		InputStream midiStream = "".getClass().getResourceAsStream("/bin/dragonball.mid");
		try {
			player = Manager.createPlayer(midiStream, "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 播放状态变化回调，空实现 */
	public final void playerUpdate(Player player, String eventType, Object eventData) {
	}

	/**
	 * 播放 MIDI 音乐。<br>
	 * 先检查音乐开关，再判断 player 状态：
	 * - 播放中（state=400）：直接返回
	 * - 已预取（state=300）：注册监听器、设置循环、开始播放
	 */
	public static final void play() {
		// Sound off only skips starting. It does not stop music already playing.
		if (!Game.soundEnabled) {
			return;
		}
		try {
			// state 400 = STARTED（播放中）
			if (player.getState() == 400) {
				return;
			}
			// state 300 = PREFETCHED（已预取，可启动）
			if (player.getState() == 300) {
				player.addPlayerListener(listener);
				player.setLoopCount(-1); // -1 = 无限循环
				player.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 停止播放 */
	public static final void stop() {
		try {
			if (player != null) {
				// A stopped player returns to PREFETCHED, so play can start it again.
				player.stop();
				player.removePlayerListener(listener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
