package unnamed;

/**
 * The texts that the screens show.
 */
public final class Strings
{
	/**
	 * labels[0] is the sound switch of the pause menu: on, off.
	 */
	public static final String[][] labels = { { "音效：开", "音效：关" } };

	/**
	 * Soft-key labels by the number the screens pass to GameState.drawSoftKey.
	 */
	public static final String[] softKeys = { "菜单", "", "确定", "", "返回" };

	public static final String levelLockedText = "该蛇尚未解锁";

	public static final String noticeText = "按确定键跳过";

	public static final String exitPrompt = "确定退出游戏吗？";

	public static final String unavailableText = "您已拥有全部技能";

	/**
	 * An array of lines, like helpText, not a single string.
	 */
	public static final String[] levelClosedText = { "挑战模式尚未开启，请先在剧情模式中通关" };

	/**
	 * One entry per paragraph. When wrapped, each entry starts on a new line.
	 */
	public static final String[] helpText = {
		"方向键控制蛇的方向，吃到食物可为己方堡垒充能。",
		"每充满5点能量，堡垒发射一枚炮弹，击中敌方堡垒减少一点血量。",
		"数字键2、4、8、*和中间键使用技能。",
		"敌方堡垒血量耗尽即获胜。",
		"缩身：身体缩短三节。",
		"迟缓：对手减速四秒，施法时停顿一秒。",
		"清场：清除场上所有食物。",
		"充能：堡垒立即充能五点。",
		"每条蛇还有一项自己的技能，用后需要冷却。",
		"疾行：加速五秒。狂奔：加速三秒并充能两点。",
		"缠绕：对手减速五秒。怒火：八秒内堡垒能量加倍。",
		"竞速关卡中，先到达红色终点的一方获胜。"
	};
}
