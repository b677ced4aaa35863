<?xml version="1.0" encoding="UTF-8"?>
<profile file="output/profile.profile.xml" date="20261210-120000">
	<thread id="1">
		<interaction id="1">
			<frame cn="Main" mn="main" c="1" t="900">
				<frame cn="Cart" mn="&lt;init&gt;" c="2" t="100"/>
				<frame cn="Tax" mn="rate" c="3" t="300"/>
			</frame>
		</interaction>
		<interaction id="2">
			<frame cn="org/shop/Worker" mn="run" c="1" t="400">
				<frame cn="Tax" mn="rate" c="4" t="200"/>
			</frame>
		</interaction>
	</thread>
	<thread id="5">
		<interaction id="1">
			<frame cn="Tax" mn="rate" c="5" t="50"/>
		</interaction>
	</thread>
	<allocation>
		<class cn="String" c="7"/>
		<class cn="Cart" c="2"/>
	</allocation>
	<class-map>
		<entry s="Cart" f="org/shop/Cart"/>
		<entry s="Tax" f="org/shop/util/Tax"/>
		<entry s="String" f="java/lang/String"/>
	</class-map>
</profile>
