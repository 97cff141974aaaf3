/*
 * Runnable built with an owner p and a flag: if a.b rejects the owner's a_4 it only logs that the
 * network is unreachable, otherwise it passes the flag to p.access$4300 and resets the owner's c_3
 * to false.
 */
package com.baidu.android.pushservice.i;

import com.baidu.android.pushservice.f.a;

class q implements Runnable {
   final p b;
   final boolean a_4;

   q(p owner, boolean sendNow) {
      this.b = owner;
      this.a_4 = sendNow;
   }

   @Override
   public void run() {
      if(!a.b(this.b.a_4)) {
         com.baidu.android.pushservice.h.a.d("Statistics-BaseSender", "Network is not reachable!");
      } else {
         p.access$4300(this.b, this.a_4);
         this.b.c_3 = false;
      }

   }
}
