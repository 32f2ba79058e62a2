import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game on the first startApp and is the Runnable behind
 * GameEngine.startThread, whose thread 0 loads what the game needs behind the loading screen.
 */
public final class DINER3DLX extends MIDlet implements Runnable {
	private boolean started;

	protected void startApp() {
		if (!started) {
			started = true;
			GameEngine.midlet = this;
			GameEngine.loadSettings(true);
			GameEngine.initCanvas();
			GameEngine.display.setCurrent(GameEngine.canvas);
			GameEngine.loadState();
		}
		GameEngine.resumeGame();
	}

	protected void pauseApp() {
		GameEngine.pauseGame(true);
	}

	protected void destroyApp(boolean unconditional) {
		GameEngine.saveState();
	}

	public void run() {
		if (GameEngine.threadIndex == 0) {
			synchronized (this) {
				StageData.activate(0, 0);
				GameState.splashImage = StageData.getCell(0, false);
				MenuScreens.progressPercent = 30;
			}
			synchronized (this) {
				StageData.activate(1, 0);
				for (int group = 95; group <= 102; group++) {
					StageData.activate(group, 0);
				}
				MenuScreens.progressPercent = 70;
			}
			for (int i = 0; i < 25; i++) {
				ScoreBoard.setSlot(i, LevelTable.levelGoals[i][0], LevelTable.levelGoals[i][1]);
			}
			MenuScreens.progressPercent = 100;
		}
	}
}
