/*
 * Runnable that runs the engine's game loop on whatever thread executes it.
 */
package net.po.enceladus.core;

final class SceneEnterTask implements Runnable {
    private GameEngine engine;

    SceneEnterTask(GameEngine gameEngine) {
        super();

        engine = gameEngine;
    }

    public final void run() {
        engine.runGameLoop();
    }
}
