/*
 * A Runnable that ends the process with exit status zero when run.
 */
package com.zenbevio.exit;

final class ExitHelper$1 implements Runnable {
    ExitHelper$1() {
    }

    public void run() {
        System.exit(0);
    }
}
