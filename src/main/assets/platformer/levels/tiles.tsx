<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.10" name="tiles" tilewidth="70" tileheight="70" tilecount="240" columns="16">
 <image source="tiles.png" width="1120" height="1050"/>
 <tile id="0"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="1"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="2"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="3"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="4"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="5"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="7"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="8"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="9"><properties><property name="blocked" value="true"/></properties></tile>
 <tile id="18"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/></properties></tile>
 <tile id="21"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/><property name="weak" value="true"/></properties></tile>
 <tile id="29"><properties><property name="star" value="true"/></properties></tile>
 <tile id="30"><properties><property name="chest" value="true"/></properties></tile>
 <tile id="31"><properties><property name="key" value="0"/></properties></tile>
 <tile id="32"><properties><property name="key" value="1"/></properties></tile>
 <tile id="33"><properties><property name="key" value="2"/></properties></tile>
 <tile id="34"><properties><property name="key" value="3"/></properties></tile>
 <tile id="35"><properties><property name="blocked" value="true"/><property name="key" value="0"/><property name="lock" value="true"/></properties></tile>
 <tile id="36"><properties><property name="blocked" value="true"/><property name="key" value="1"/><property name="lock" value="true"/></properties></tile>
 <tile id="37"><properties><property name="blocked" value="true"/><property name="key" value="2"/><property name="lock" value="true"/></properties></tile>
 <tile id="38"><properties><property name="blocked" value="true"/><property name="key" value="3"/><property name="lock" value="true"/></properties></tile>
 <tile id="169"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/></properties></tile>
 <tile id="170"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/></properties></tile>
 <tile id="171"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/></properties></tile>
 <tile id="172"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/><property name="weak" value="true"/></properties></tile>
 <tile id="173"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/><property name="weak" value="true"/></properties></tile>
 <tile id="174"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/><property name="weak" value="true"/></properties></tile>
 <tile id="231"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/><property name="weak" value="true"/></properties></tile>
 <tile id="232"><properties><property name="blocked" value="true"/><property name="destructible" value="true"/></properties></tile>
</tileset>
