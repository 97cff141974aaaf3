package com.example.openfire;

interface MultiChatAidl {
	void testMethod();
}
