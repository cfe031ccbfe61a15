package com.lorrenia.app.afair

import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.home.HomeViewModel
import com.melvabex.mvvm_base.H5_URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZzIssue3Scratch {
    @Test
    fun net() {
        println("base=" + TestFair.setUp() + " h5=" + H5_URL)
        val vm = HomeViewModel(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<String>()
        vm.mNewsListEvent.observeForever { seen += "${it.status}:${it.data?.size}:${it.msg}" }
        vm.getNewsList(1, 20)
        TestFair.idleUntil { seen.any { it.startsWith("SUCCESS") || it.startsWith("ERROR") || it.startsWith("FAIL") } }
        println("seen=$seen")
    }
    @Test
    fun net2() {
        println("base=" + TestFair.setUp())
        val vm = HomeViewModel(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<String>()
        vm.mNewsListEvent.observeForever { seen += "${it.status}:${it.data?.size}:${it.msg}" }
        vm.getNewsList(2, 20)
        TestFair.idleUntil { seen.any { it.startsWith("SUCCESS") || it.startsWith("ERROR") || it.startsWith("FAIL") } }
        println("seen2=$seen")
    }
}
