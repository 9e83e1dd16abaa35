/**
 * Stand-in for the SMS billing SDK, which no registry serves. It never takes payment: every send
 * answers 2 (failed), and the purchase screens show failInfo and moreInfo.
 */
public class PayManager {
	public static String[] failInfo = { "短信未能发出。", "本机没有接入计费服务，", "没有扣除任何费用。",
			"按更多查看说明，", "按返回回到上一页。" };

	public static String moreInfo = "这是计费服务的替身，它从不发送短信，也从不收费。每次发送都会失败，"
			+ "游戏的解锁次数、金币和角色都保持不变。测试可以换上一个会成功的计费对象来检查付费后的流程。";

	public byte send(byte type, int count) {
		return 2;
	}
}
