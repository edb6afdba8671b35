/*
 * One link of Queue's chain: stored value and next node, null at the end.
 */
package app.storage;

final class QueueNode {

  Object value;
	QueueNode next;
}
