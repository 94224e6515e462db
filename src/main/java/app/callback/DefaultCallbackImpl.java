package app.callback;

/**
 * 非 C_GAME_APP 应用的回调实现：与 GameCallbackImpl 同样交给游戏引擎。
 */
public class DefaultCallbackImpl extends GameCallbackImpl {
}
