// Stands in for the app's A/B test group values.
package com.yy.appbase.abtest.newab

enum class NAB { B }
