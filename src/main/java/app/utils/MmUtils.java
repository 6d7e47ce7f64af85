/*
 * Message what-codes that JalvoRia sends and SLDS's handler switches on.
 */
package app.utils;

public interface MmUtils {
	// 初始化标识
	static final int INIT_FINISH = 10000;
	// 订购
	static final int BILL_FINISH = 10001;
	// 查询
	static final int QUERY_FINISH = 10002;

	
}
