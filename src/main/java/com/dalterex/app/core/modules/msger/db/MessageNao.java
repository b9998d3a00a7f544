/*
 * Message network-access class that adds nothing to BaseNao.
 */
package com.dalterex.app.core.modules.msger.db;

import com.dalterex.app.core.fw.db.BaseNao;

public class MessageNao extends BaseNao {
}
