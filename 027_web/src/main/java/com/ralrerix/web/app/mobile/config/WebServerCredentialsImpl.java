package com.ralrerix.web.app.mobile.config;

class WebServerCredentialsImpl {
}
