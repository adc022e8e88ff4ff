/*
 * Package-private empty class with no members.
 */
package com.tencent.notification.receiver;

class ReceiverStub {
}
