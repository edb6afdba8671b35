/*
 * First-in first-out queue of objects kept as a singly linked chain of QueueNode: enqueue links a
 * node after the tail, dequeue unlinks the head, and size decides which links change.
 */
package app.storage;

public final class Queue {

	private QueueNode head = null, tail = null;
	private int size = 0;

	public final boolean isEmpty() {
		if (size == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public final void clear() {
		head = null;
		tail = null;
		size = 0;
		System.gc();
	}

	public final void enqueue(final Object o) {
		QueueNode q = new QueueNode();
		q.value = o;
		q.next = null;
		if (size == 0) {
			head = q;
		}
		else if (size == 1) {
			tail = q;
			head.next = tail;
		}
		else {
			tail.next = q;
			tail = q;
		}
		size++;
	}

	public final Object dequeue() {
		if (size == 0) {
			return null;
		}
		else {
			Object o = head.value;
			head = head.next;
			size--;
			return o;
		}
	}
}
