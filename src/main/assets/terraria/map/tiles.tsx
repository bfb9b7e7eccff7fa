<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.2" name="tiles" tilewidth="70" tileheight="70" tilecount="380" columns="20">
 <image source="tiles.png" width="1400" height="1330"/>
 <tile id="0">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="grass" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="1">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="11"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="2">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="6"/>
   <property name="gatherSound" type="int" value="0"/>
  </properties>
 </tile>
 <tile id="3">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="7"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="4">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="8"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="5">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="9"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="6">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="10"/>
   <property name="gatherSound" type="int" value="2"/>
  </properties>
 </tile>
 <tile id="7">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="12"/>
   <property name="gatherSound" type="int" value="3"/>
  </properties>
 </tile>
 <tile id="8">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="13"/>
   <property name="gatherSound" type="int" value="3"/>
  </properties>
 </tile>
 <tile id="9">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="14"/>
   <property name="gatherSound" type="int" value="3"/>
  </properties>
 </tile>
 <tile id="10">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="indestructible" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="11">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="12">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="3"/>
  </properties>
 </tile>
 <tile id="16">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="mat" type="int" value="11"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="19">
  <properties>
   <property name="mat" type="int" value="1"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="20">
  <properties>
   <property name="mat" type="int" value="1"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="21">
  <properties>
   <property name="mat" type="int" value="2"/>
   <property name="gatherSound" type="int" value="5"/>
  </properties>
 </tile>
 <tile id="22">
  <properties>
   <property name="mat" type="int" value="0"/>
   <property name="gatherSound" type="int" value="6"/>
  </properties>
 </tile>
 <tile id="23">
  <properties>
   <property name="mat" type="int" value="4"/>
   <property name="gatherSound" type="int" value="6"/>
  </properties>
 </tile>
 <tile id="25">
  <properties>
   <property name="mat" type="int" value="5"/>
   <property name="gatherSound" type="int" value="6"/>
  </properties>
 </tile>
 <tile id="26">
  <properties>
   <property name="ladder" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="27">
  <properties>
   <property name="door_open" type="int" value="29"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="29">
  <properties>
   <property name="door_closed" type="int" value="27"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="30">
  <properties>
   <property name="mat" type="int" value="3"/>
   <property name="gatherSound" type="int" value="5"/>
  </properties>
 </tile>
 <tile id="31">
  <properties>
   <property name="water" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="43">
  <properties>
   <property name="cave" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="93">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="105">
  <properties>
   <property name="star" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="140">
  <properties>
   <property name="bed" type="bool" value="true"/>
  </properties>
 </tile>
 <tile id="174">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="175">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="176">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="177">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="178">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="179">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="180">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="181">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="182">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="1"/>
  </properties>
 </tile>
 <tile id="183">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="4"/>
  </properties>
 </tile>
 <tile id="184">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="185">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="186">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="187">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="188">
  <properties>
   <property name="blocked" type="bool" value="true"/>
   <property name="gatherSound" type="int" value="7"/>
  </properties>
 </tile>
 <tile id="209">
  <properties>
   <property name="portal" type="int" value="2"/>
   <property name="color" type="int" value="1077280767"/>
  </properties>
 </tile>
 <tile id="211">
  <properties>
   <property name="portal" type="int" value="1"/>
   <property name="color" type="int" value="902234111"/>
  </properties>
 </tile>
</tileset>
