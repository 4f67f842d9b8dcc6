/*
 * Keeps objects in a growable array packed from index 0, with posCounter counting the stored
 * elements, and serves as its own Enumeration over them. elements() resets one shared cursor and
 * returns this instance, so each iteration, including the one inside contains, walks the array
 * until the first null slot. Removal nulls a slot and then compacts the remaining elements into a
 * fresh array of the same length, keeping their order.
 */
package quavivia;

import java.util.Enumeration;

public class UnsynchronizedVector implements Enumeration {
      private Object[] objects;
      private int posCounter=0;

      public UnsynchronizedVector(int size) {
              objects = new Object[size];
      }

      public UnsynchronizedVector() {
              objects = new Object[5];
      }

      public Object[] getObjArray() {
              return objects;
      }

      public void addElement(Object obj) {
              // Doubles capacity when full: 5, 10, 20 …; an empty array grows to 1 first.
              if (posCounter>=objects.length) {       //alten Vektor erweitern
                      Object[] temp = new Object[Math.max(1, objects.length*2)];
                      for (int i=0, l=objects.length; i<l; i++)
                      temp[i] = objects[i];
                      objects=temp;
                      temp=null;
              }
              objects[posCounter]=obj;
              posCounter++;
      }

      public void setElementAt(Object obj, int pos) {
              objects[pos]=obj;
      }

      public Object elementAt(int pos) {
              return objects[pos];
      }

      /**
       * Only the first element equal to obj is removed; the array is compacted unless that slot
       * was the last one, where nothing follows to shift.
       */
      public void removeElement(Object obj) {
              for (int i=0, l=objects.length; i<l; i++) {
                      if (objects[i]!=null && objects[i].equals(obj)) {
                              objects[i]=null;
                              if (i!=objects.length-1) crunchVector();
                              posCounter--;
                              break;
                      }
              }
      }

      /**
       * Copies non-null slots leftwards in order into a new array of unchanged length; [a, null,
       * c] becomes [a, c, null].
       */
      private void crunchVector() {
              Object[] temp= new Object[objects.length];
              int j=0;
              for (int i=0, l=objects.length; i<l; i++) {
                      if (objects[i]!=null) {
                              temp[j]=objects[i];
                              j++;
                      }
              }
              objects=temp;
              temp = null;
      }

      public Object firstElement() {
              return objects[0];
      }

      /**
       * Scans from the end, so it returns the highest filled slot, or null when every slot is
       * empty.
       */
      public Object lastElement() {
              for (int i=objects.length-1; i>=0; i--) {
                      if (objects[i]!=null) return objects[i];
              }
              return null;
      }

      public void removeAllElements() {
              for(int i=0, l=objects.length; i<l; i++) {
                      objects[i]=null;
              }
              posCounter=0;
      }

      public void removeElementAt(int pos) {
              objects[pos]=null;
              posCounter--;
              crunchVector();
      }

      /**
       * Cursor shared by every enumeration of this instance.
       */
      private int count;
      public Enumeration elements() {
              count=0;
              return this;
      }

      public boolean contains(Object obj) {
              // Calling elements() resets the shared cursor, so an enumeration already in progress
              // restarts from index 0.
              Enumeration e = elements();
              while (e.hasMoreElements()) {
                      if (e.nextElement().equals(obj)) return true;
              }
              return false;
      }

      public int size() {
              return posCounter;
      }

	/**
	 * Iteration ends at the array end or at the first null slot.
	 */
	public boolean hasMoreElements() {
		if (count<objects.length && objects[count]!=null) {
			return true;
		}
		return false;
	}

	public Object nextElement() {
		return objects[count++];
	}

	public Object[] getObjects() {
		return objects;
	}
}
