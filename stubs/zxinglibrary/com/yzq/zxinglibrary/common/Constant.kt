// Stand-in for the QR scanner's com.yzq.zxinglibrary.common.Constant (the library is not served here):
// the result extra that holds the decoded text.
package com.yzq.zxinglibrary.common

object Constant {
    const val CODED_CONTENT = "codedContent"
}
